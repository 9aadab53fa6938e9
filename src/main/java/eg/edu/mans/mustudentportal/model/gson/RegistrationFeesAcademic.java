/*
 * Models a fees reply nested three levels deep. The top holds Success, Message and a list of
 * FeesData entries, and each FeesData covers one scope and year with a fees message and two lists,
 * Paid and Required. Both lists use the same PaidRequired row type, whose row holds money,
 * currency, pay and fee type names, other fees, SecondTurn, receipt number and pay date. Every
 * value is a string returned unchanged.
 */
package eg.edu.mans.mustudentportal.model.gson;

import java.util.ArrayList;

public class RegistrationFeesAcademic {
    private String Success;

    private String Message;

    private ArrayList<FeesData> FeesData;

    public String getSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<FeesData> getFeesData() {
        return FeesData;
    }

    public class FeesData {
        private String ScopeName, Year, MessageFees;
        /**
         * Paid and Required share one row type, so callers tell the two apart only by which getter
         * returned the list.
         */
        private ArrayList<PaidRequired> Paid, Required;

        public String getScopeName() {
            return ScopeName;
        }

        public String getYear() {
            return Year;
        }

        public String getMessageFees() {
            return MessageFees;
        }

        public ArrayList<PaidRequired> getPaid() {
            return Paid;
        }

        public ArrayList<PaidRequired> getRequired() {
            return Required;
        }

        /**
         * A non-static inner class, so each row instance is tied to an enclosing FeesData, which
         * is in turn tied to an enclosing RegistrationFeesAcademic.
         */
        public class PaidRequired {
            private String Money, CurrencyName, PayTypeName, FeesTypeName, OtherFees, SecondTurn, ReceiptNo, PayDate;

            public String getMoney() {
                return Money;
            }

            public String getCurrencyName() {
                return CurrencyName;
            }

            public String getPayTypeName() {
                return PayTypeName;
            }

            public String getFeesTypeName() {
                return FeesTypeName;
            }

            public String getOtherFees() {
                return OtherFees;
            }

            public String getSecondTurn() {
                return SecondTurn;
            }

            public String getReceiptNo() {
                return ReceiptNo;
            }

            public String getPayDate() {
                return PayDate;
            }
        }
    }

}
