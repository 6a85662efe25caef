/*
 * Maintains RichMsgEntity rows looked up by the :currentClientId, :type and :anClientId columns of
 * a DhDB passed in by the caller. updateRichForPerson inserts or merges such a row,
 * deleteTargetRichMsg removes the rows matching a key, and clearRichUnReadCount zeroes the unread
 * counter of the first match.
 */
package com.gardenor.ptacjyp.module.notice.db;

import com.gardenor.ptacjyp.entity.RichMsgEntity;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.util.BeanUtil;

public class RichHelper {

    public static void updateRichForPerson(DhDB mDhDB, String type, String fromAnClientId,
                                           RichMsgEntity richMsgEntity, boolean clearUnRead) {
        // The current client id comes from the entity itself, while type and the other client id
        // come from the parameters.
        RichMsgEntity rich = mDhDB.queryFrist(RichMsgEntity.class,
                ":currentClientId=? AND :type=? AND :anClientId=?", richMsgEntity.getCurrentClientId(), type,
                fromAnClientId);
        if (rich == null) {
            mDhDB.save(richMsgEntity);
        } else {
            // An existing row is updated in place: the incoming values are copied onto it, and the
            // stored object, not richMsgEntity, is the one saved.
            BeanUtil.copyBeanWithOutNull(richMsgEntity, rich);
            // clearUnRead is applied only on this branch; a newly saved entity keeps whatever
            // unReadCount it arrived with.
            if (clearUnRead) {
                rich.unReadCount = 0;
            }
            mDhDB.save(rich);
        }
    }

    public static void deleteTargetRichMsg(DhDB mDhDB, String currentClientId, String type,
                                           String fromAnClientId) {
        mDhDB.delete(RichMsgEntity.class,
                ":currentClientId=? AND :type=? AND :anClientId=?", currentClientId, type, fromAnClientId);
    }

    public static void clearRichUnReadCount(DhDB mDhDB, String currentClientId, String type,
                                            String anClientId) {
        RichMsgEntity rich = mDhDB.queryFrist(RichMsgEntity.class,
                ":currentClientId=? AND :type=? AND :anClientId=?", currentClientId, type, anClientId);
        // When no row matches, nothing is written.
        if (rich != null) {
            rich.setUnReadCount(0);
            mDhDB.save(rich);
        }
    }
}
