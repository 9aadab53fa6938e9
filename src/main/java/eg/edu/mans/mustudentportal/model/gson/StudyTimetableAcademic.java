/*
 * Models a study timetable nested four levels deep. A reply with Success and Message holds a list
 * of schedules, one per scope and semester. Each schedule holds rows, and each row holds staff
 * entries. A row gives the day as both Day and DayName, plus course name, From and To strings,
 * group, place and building. All values are strings returned unchanged, so any parsing is left to
 * callers.
 */
package eg.edu.mans.mustudentportal.model.gson;

import java.util.ArrayList;

public class StudyTimetableAcademic {
    private String Success;

    private String Message;

    private ArrayList<CoursesSchedules> CoursesSchedules;

    public String getSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<CoursesSchedules> getCoursesSchedules() {
        return CoursesSchedules;
    }

    public class CoursesSchedules {
        private String ScopeName;
        private String SemesterName;
        private ArrayList<Rows> Rows;

        public String getScopeName() {
            return ScopeName;
        }

        public String getSemesterName() {
            return SemesterName;
        }

        public ArrayList<Rows> getRows() {
            return Rows;
        }

        /**
         * A non-static inner class two levels deep, so a Rows instance needs an enclosing
         * CoursesSchedules, which in turn needs an enclosing StudyTimetableAcademic.
         */
        public class Rows {
            private String Day, DayName, CourseName, From, To, GroupName, PlaceName, BuildingName;
            /**
             * A row can list several staff entries, each holding only a name.
             */
            private ArrayList<Staff> Staff;

            public String getDay() {
                return Day;
            }

            public String getDayName() {
                return DayName;
            }

            public String getCourseName() {
                return CourseName;
            }

            public String getFrom() {
                return From;
            }

            public String getTo() {
                return To;
            }

            public String getGroupName() {
                return GroupName;
            }

            public String getPlaceName() {
                return PlaceName;
            }

            public String getBuildingName() {
                return BuildingName;
            }

            public ArrayList<Staff> getStaff() {
                return Staff;
            }

            public class Staff {
                private String StaffName;

                public String getStaffName() {
                    return StaffName;
                }

            }
        }
    }

}
