/*
 * Holds six strings describing one saved book (ids, names and picture fields) with plain getters
 * and setters and no logic. Every field is null until its setter runs.
 */
package com.fenvorix.spk.model;

public class GkFavoriteBookModel {

    private String bookName;
    private String gradeName;
    private String subjectName;
    /**
     * Stored apart from titlePic; the two picture fields are never derived from each other here.
     */
    private String versionPicOrg;
    private String titlePic;
    /**
     * Plain string id with no format check.
     */
    private String bookId;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getTitlePic() {
        return titlePic;
    }

    public String getVersionPicOrg() {
        return versionPicOrg;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setTitlePic(String titlePic) {
        this.titlePic = titlePic;
    }

    public void setVersionPicOrg(String versionPicOrg) {
        this.versionPicOrg = versionPicOrg;
    }
}
