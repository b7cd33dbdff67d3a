/*
 * Records a reading position as a LitePal model with plain fields, getters and chaining setters;
 * saving and lookup go through the inherited DataSupport methods. A caller can build and fill a
 * row in one expression, such as new
 * MaterialPdfPageData().setUserId(u).setMaterialId(m).setLastPageIndex(3), and then save it.
 */
package com.zalsaro.database;

import org.litepal.crud.DataSupport;

/**
 * A LitePal row remembering where a user stopped reading a PDF material: the page, the chapter and
 * when. Setters return this so they chain.
 */
public class MaterialPdfPageData extends DataSupport {
    /**
     * userId and materialId together tell whose reading of which material a row holds, but the
     * class does not make that pair unique.
     */
    private String userId;
    private String materialId;
    private String materialName;
    /**
     * 0 until set.
     */
    private int lastPageIndex;
    private String lastChapterId;
    private String lastChapterName;
    /**
     * A long; the unit is whatever the caller passes.
     */
    private long editTime;

    /**
     * LitePal needs this no-argument constructor to rebuild the rows it reads.
     */
    public MaterialPdfPageData() {
    }

    public String getUserId() {
        return userId;
    }

    public MaterialPdfPageData setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getMaterialId() {
        return materialId;
    }

    public MaterialPdfPageData setMaterialId(String materialId) {
        this.materialId = materialId;
        return this;
    }

    public String getMaterialName() {
        return materialName;
    }

    public MaterialPdfPageData setMaterialName(String materialName) {
        this.materialName = materialName;
        return this;
    }

    public int getLastPageIndex() {
        return lastPageIndex;
    }

    public MaterialPdfPageData setLastPageIndex(int lastPageIndex) {
        this.lastPageIndex = lastPageIndex;
        return this;
    }

    public String getLastChapterId() {
        return lastChapterId;
    }

    public MaterialPdfPageData setLastChapterId(String lastChapterId) {
        this.lastChapterId = lastChapterId;
        return this;
    }

    public String getLastChapterName() {
        return lastChapterName;
    }

    public MaterialPdfPageData setLastChapterName(String lastChapterName) {
        this.lastChapterName = lastChapterName;
        return this;
    }

    public long getEditTime() {
        return editTime;
    }

    public MaterialPdfPageData setEditTime(long editTime) {
        this.editTime = editTime;
        return this;
    }
}
