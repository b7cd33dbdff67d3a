/*
 * Holds the data of a two-level tab page as plain mutable beans. The outer class has no fields and
 * only groups the types, and each LeftListEntity carries a tab's layout hints and its list of
 * RightListEntity entries. Both nested types are static and have only the default constructor, so
 * each starts with null strings, zero numbers and a null list until its setters fill it in.
 */
package com.zalsaro.entity;

import java.util.ArrayList;

/**
 * The two-level tab page: each left tab (LeftListEntity) holds the entries shown on the right
 * (RightListEntity) when it is selected.
 */
public class LeftTabeEntity {

    /**
     * A left tab: its header, layout hints (columns, image ratio, spacing) and its right-hand entries.
     */
    public static class LeftListEntity {
        private String uid;
        private String tabId;
        private String header;
        private String showType;
        private String remark;
        private String moreAction;
        private String moreUrl;
        /**
         * columns and the other int fields read 0 until set; imgRatio is a float and reads 0.0
         * until set.
         */
        private int columns;
        /**
         * editTime is an int here, while MaterialPdfPageData keeps its editTime as a long.
         */
        private int editTime;
        private float imgRatio;
        private int nextPos;
        private int priority;
        private int spaceType;
        private int status;
        /**
         * Null until setDataList is called, and getDataList hands back the very list that was set,
         * not a copy, so adding or removing entries through it changes this tab.
         */
        private ArrayList<RightListEntity> dataList;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setTabId(String tabId) {
            this.tabId = tabId;
        }

        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public void setShowType(String showType) {
            this.showType = showType;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }

        public void setMoreAction(String moreAction) {
            this.moreAction = moreAction;
        }

        public void setMoreUrl(String moreUrl) {
            this.moreUrl = moreUrl;
        }

        public int getColumns() {
            return columns;
        }

        public void setColumns(int columns) {
            this.columns = columns;
        }

        public void setEditTime(int editTime) {
            this.editTime = editTime;
        }

        public void setImgRatio(float imgRatio) {
            this.imgRatio = imgRatio;
        }

        public void setNextPos(int nextPos) {
            this.nextPos = nextPos;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public void setSpaceType(int spaceType) {
            this.spaceType = spaceType;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public ArrayList<RightListEntity> getDataList() {
            return dataList;
        }

        /**
         * Stores the reference as given; passing null makes getDataList return null again.
         */
        public void setDataList(ArrayList<RightListEntity> dataList) {
            this.dataList = dataList;
        }

        /**
         * An entry on the right: title, message, image and color, and the action a tap opens.
         */
        public static class RightListEntity {
            /**
             * Nested inside LeftListEntity, so outside code names it
             * LeftTabeEntity.LeftListEntity.RightListEntity; because it is static, it needs no
             * LeftListEntity instance to be created.
             */
            private String title;
            private String message;
            private String image;
            private String color;
            /**
             * action and actionUrl are the same pair of strings that Image and VideoEntity carry.
             */
            private String action;
            private String actionUrl;
            private String value1;
            private String value2;
            /**
             * An int, unlike the String fields around it; it reads 0 until set.
             */
            private int timeSpan;

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public String getImage() {
                return image;
            }

            public void setImage(String image) {
                this.image = image;
            }

            public void setColor(String color) {
                this.color = color;
            }

            public String getAction() {
                return action;
            }

            public void setAction(String action) {
                this.action = action;
            }

            public String getActionUrl() {
                return actionUrl;
            }

            public void setActionUrl(String actionUrl) {
                this.actionUrl = actionUrl;
            }

            public void setValue1(String value1) {
                this.value1 = value1;
            }

            public void setValue2(String value2) {
                this.value2 = value2;
            }

            public void setTimeSpan(int timeSpan) {
                this.timeSpan = timeSpan;
            }
        }
    }
}
