/*
 * An unannotated Serializable holder for one student's homework submission. It carries a creation
 * time, a description, an attachment URL and a submission id as plain strings. None of these
 * values is parsed or validated.
 */
package com.gardenor.ptacjyp.module.work.entity;

import java.io.Serializable;

public class HomeworkSubmitEntity implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The time is stored as received, with no date parsing, so ordering or formatting it is left
     * to callers.
     */
    private String createTime;
    private String descn;
    private String fileUrl;
    /**
     * The id is a String, so compare it with equals and not ==.
     */
    private String studentHomeworkId;

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDescn() {
        return descn;
    }

    public void setDescn(String descn) {
        this.descn = descn;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getStudentHomeworkId() {
        return studentHomeworkId;
    }

    public void setStudentHomeworkId(String studentHomeworkId) {
        this.studentHomeworkId = studentHomeworkId;
    }

    @Override
    public String toString() {
        return "HomeworkSubmitEntity [createTime=" + createTime + ", descn="
                + descn + ", fileUrl=" + fileUrl + ", studentHomeworkId="
                + studentHomeworkId + "]";
    }

}
