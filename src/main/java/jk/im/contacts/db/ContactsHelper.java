/*
 * Static helpers that store and read contacts and groups in the DhDB database, scoped by the
 * logged-in account's currentAnClienId. A save first deletes all of that account's rows and then
 * stores the new list, and saving contacts also starts fetching offline history.
 */
package jk.im.contacts.db;

import android.text.TextUtils;

import com.gardenor.ptacjyp.MyApplication;
import com.gardenor.ptacjyp.entity.ContacterEntity;
import com.gardenor.ptacjyp.entity.GroupEntity;

import java.util.List;

import jk.im.util.GetOfflineHistoryHelper;

import net.duohuo.dhroid.db.DhDB;

public class ContactsHelper {

    //保存补充用户信息后的数据
    public static void saveUpdateContacterData(DhDB mDhDB, List<ContacterEntity> contacters, String currentAnClienId) {
        // Clears this account's contact rows before saving the new list.
        mDhDB.delete(ContacterEntity.class,":currentAnClienId=?",currentAnClienId);
        for(ContacterEntity contacterEntity:contacters){
            mDhDB.save(contacterEntity);
        }
        // 获取离线历史消息
        GetOfflineHistoryHelper helper = new GetOfflineHistoryHelper();
        // Offline history is fetched only after the new contacts are stored, using the application
        // instance as context.
        helper.getOfflineHistory(MyApplication.getInstance());
    }

    //查询数据库中保存的联系人和群组信息
    public static List<ContacterEntity> getContactersData(DhDB mDhDB, String currentAnClienId) {
        return mDhDB.queryList(ContacterEntity.class, ":currentAnClienId=?",currentAnClienId);
    }

    //查询指定anclientid的联系人或群组信息
    public static ContacterEntity getTargetContacter(DhDB mDhDB, String currentAnClienId, String targetAnClienId) {
        // A null or empty target id returns null without a query; otherwise the first row matching
        // both the account and the anclientid is returned.
        return TextUtils.isEmpty(targetAnClienId)?null:mDhDB.queryFrist(ContacterEntity.class, ":currentAnClienId=? AND :anclientid=?",currentAnClienId,targetAnClienId);
    }

    //查询指定的群组信息 注意传参传的是groupid
    public static ContacterEntity getTargetGroup(DhDB mDhDB, String currentAnClienId, String targetGroupid) {
        return TextUtils.isEmpty(targetGroupid)?null:mDhDB.queryFrist(ContacterEntity.class, ":currentAnClienId=? AND :groupid=?",currentAnClienId,targetGroupid);
    }

    /**
     * 存储群组数据
     *
     * @param mDhDB
     * @param groupEntities 群组实体类的实例集合
     */
    public static void saveUpdateGroupData(DhDB mDhDB, List<GroupEntity> groupEntities, String currentAnClienId) {
        // The group table is created if it is missing, so the delete that follows has a table to
        // run against.
        mDhDB.checkOrCreateTable(GroupEntity.class);
        mDhDB.delete(GroupEntity.class,":currentAnClienId=?",currentAnClienId);
        for(GroupEntity groupEntity:groupEntities){
            mDhDB.save(groupEntity);
        }
    }

}
