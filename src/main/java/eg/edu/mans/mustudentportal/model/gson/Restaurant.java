/*
 * Models a restaurant listing in three levels. A reply holds Success and Message strings and a
 * list of organizations, each named in two forms. Under each organization are its restaurants,
 * each carrying names, descriptions and addresses in two forms, plus a rating, image strings,
 * phone and email. Only the rating is converted on read; every other getter returns its field as
 * stored.
 */
package eg.edu.mans.mustudentportal.model.gson;

import java.util.ArrayList;

public class Restaurant {
    private String Success;

    private String Message;

    private ArrayList<Organizations> Organizations;

    public String getSuccess() {
        return Success;
    }

    public String getMessage() {
        return Message;
    }

    public ArrayList<Organizations> getOrganizations() {
        return Organizations;
    }

    public class Organizations {
        private String OrganizationName, OrganizationNameEn;
        private ArrayList<Restaurants> Restaurants;

        public String getOrganizationName() {
            return OrganizationName;
        }

        public String getOrganizationNameEn() {
            return OrganizationNameEn;
        }

        /**
         * The return type is written as Organizations.Restaurants, which is the same inner type as
         * the field's element type.
         */
        public ArrayList<Organizations.Restaurants> getRestaurants() {
            return Restaurants;
        }

        public class Restaurants {
            private String Name, NameEn, Rate, MainImage, Description, DescriptionEn, Phone, Address, Address_en, EMail, Images;

            public String getName() {
                return Name;
            }

            public String getNameEn() {
                return NameEn;
            }

            /**
             * Parses the stored Rate string on every call, so "4.5" gives 4.5f. A null Rate throws
             * NullPointerException, and non-numeric text throws NumberFormatException.
             */
            public float getRate() {
                return Float.parseFloat(Rate);
            }

            public String getMainImage() {
                return MainImage;
            }

            public String getDescription() {
                return Description;
            }

            public String getDescriptionEn() {
                return DescriptionEn;
            }

            public String getPhone() {
                return Phone;
            }

            public String getAddress() {
                return Address;
            }

            public String getAddress_en() {
                return Address_en;
            }

            public String getEMail() {
                return EMail;
            }

            public String getImages() {
                return Images;
            }

        }
    }

}
