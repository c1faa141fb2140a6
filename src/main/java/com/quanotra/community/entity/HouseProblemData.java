package com.quanotra.community.entity;

import java.util.List;

/**
 * Reply with one problem found at the inspection of a room: its photos, its rectification steps
 * and its state (zgStatus 4 = waiting for the owner's acceptance).
 */
public class HouseProblemData extends ResultEntity<HouseProblemData.ResultEntityBean> {

    /**
     * The problem itself.
     */
    public static class ResultEntityBean {
        private String problemId;
        private int zgStatus;
        private List<String> problemImgList;
        private List<ProcessListBean> processList;

        public String getProblemId() {
            return problemId;
        }

        public int getZgStatus() {
            return zgStatus;
        }

        public List<String> getProblemImgList() {
            return problemImgList;
        }

        public List<ProcessListBean> getProcessList() {
            return processList;
        }

        /**
         * One rectification step: when, what was done and its photos.
         */
        public static class ProcessListBean {
            private String acceptanceDate;
            private String acceptanceContent;
            private List<String> imgList;

            public String getAcceptanceDate() {
                return acceptanceDate;
            }

            public String getAcceptanceContent() {
                return acceptanceContent;
            }

            public List<String> getImgList() {
                return imgList;
            }
        }
    }
}
