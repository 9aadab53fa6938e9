/*
 * Holds a list of inbox messages. Each message has a status, subject, date, ID, mPart and a
 * String-to-String sender map, all returned unchanged.
 */
package eg.edu.mans.mustudentportal.model.gson;

import java.util.ArrayList;
import java.util.HashMap;

public class InBoxCredit {

    private ArrayList<Messages> messages;

    public ArrayList<InBoxCredit.Messages> getMessages() {
        return messages;
    }

    public class Messages {
        private String Status, Subject, Date, ID, mPart;
        private HashMap<String, String> From;

        public String getStatus() {
            return Status;
        }

        public String getSubject() {
            return Subject;
        }

        public String getDate() {
            return Date;
        }

        public String getID() {
            return ID;
        }

        public String getmPart() {
            return mPart;
        }

        /**
         * The raw HashMap return type means sender values come back as Object; a message without
         * From yields null.
         */
        public HashMap getFromDetails() {
            return From;
        }
    }
}
