/*
 * Gson fills the private fields by field name, so each name must match its JSON key exactly. A key
 * with no matching field, or a renamed field, leaves the default: 0, 0.0 or null. The nested
 * classes follow the nesting of the JSON.
 */
package com.dalderen.shortsight.bean;

import java.util.List;

/**
 * The face service's detect answer, filled by Gson; result is null when error_code is not 0.
 */
public class BdResBean {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    /**
     * Static nested classes let Gson create each level without an instance of the class around it.
     */
    public static class ResultBean {
        private int face_num;
        /**
         * When the key is missing from the reply, this stays null even if face_num is above 0.
         */
        private List<FaceListBean> face_list;

        public int getFace_num() {
            return face_num;
        }

        public List<FaceListBean> getFace_list() {
            return face_list;
        }

        public static class FaceListBean {
            private LocationBean location;
            private AngleBean angle;

            public LocationBean getLocation() {
                return location;
            }

            public AngleBean getAngle() {
                return angle;
            }

            public static class LocationBean {
                private int rotation;

                public int getRotation() {
                    return rotation;
                }
            }

            /**
             * Yaw, pitch and roll are read as doubles, so fractional values keep their decimals.
             */
            public static class AngleBean {
                private double yaw;
                private double pitch;
                private double roll;

                public double getYaw() {
                    return yaw;
                }

                public double getPitch() {
                    return pitch;
                }

                public double getRoll() {
                    return roll;
                }
            }
        }
    }
}
