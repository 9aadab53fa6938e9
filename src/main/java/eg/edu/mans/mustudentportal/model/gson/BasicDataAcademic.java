/*
 * Holds a student's basic academic record as four lists (personal, contact, guardian and
 * previous-qualification data) and exposes it through flat public getters. Each flat getter reads
 * only element 0 of its list through a private accessor. A null list therefore throws
 * NullPointerException, and an empty one throws IndexOutOfBoundsException. The top-level Message
 * and the Message of three nested records come back through
 * PortalViewUtils.toSpanned(...).toString(); every other value is returned as stored.
 */
package eg.edu.mans.mustudentportal.model.gson;

import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

import java.util.ArrayList;

public class BasicDataAcademic {

    /**
     * Success is a String, not a boolean, and getSuccess returns it unchanged, so any test on it
     * is a string comparison. No code in this class assigns any field, so each value is whatever
     * was loaded into the object and null otherwise.
     */
    private String Success, Message;
    /**
     * Each list field shares its name with its element type. Java keeps field and type names in
     * separate namespaces, so PersonalData used as a type still means the nested class.
     */
    private ArrayList<PersonalData> PersonalData;
    private ArrayList<ContactData> ContactData;
    private ArrayList<GuardianData> GuardianData;
    private ArrayList<PrevQualificationData> PrevQualificationData;

    public String getSuccess(){
        return Success;
    }

    /**
     * The raw Message is never returned; callers get the string form of PortalViewUtils.toSpanned
     * applied to it, computed again on every call.
     */
    public String getMessage(){
        return PortalViewUtils.toSpanned(Message).toString();
    }

    /**
     * The list accessors are private, so outside code never sees the lists. Because only index 0
     * is read anywhere, extra elements are ignored: with two PersonalData entries, the second is
     * unreachable.
     */
    private ArrayList<PersonalData> getPersonalData() {
        return PersonalData;
    }

    private ArrayList<ContactData> getContactData() {
        return ContactData;
    }

    private ArrayList<GuardianData> getGuardianData() {
        return GuardianData;
    }

    private ArrayList<PrevQualificationData> getPrevQualificationData() {
        return PrevQualificationData;
    }

    //PersonalData
    public String getID_Place(){
        // This and every other PersonalData getter below returns the first record's value
        // unchanged, with no conversion or null handling.
        return getPersonalData().get(0).getID_Place();
    }

    public String getSports(){
        return getPersonalData().get(0).getSports();
    }

    public String getFather_Name(){
        return getPersonalData().get(0).getFather_Name();
    }

    public String getMother_Name(){
        return getPersonalData().get(0).getMother_Name();
    }

    public String getStatus(){
        return getPersonalData().get(0).getStatus();
    }

    public String getBloodType(){
        return getPersonalData().get(0).getBloodType();
    }

    public String getMedicalExamination(){
        return getPersonalData().get(0).getMedicalExamination();
    }

    public String getRelationship(){
        return getPersonalData().get(0).getRelationship();
    }

    public String getBirthDate(){
        return getPersonalData().get(0).getBirthDate();
    }

    public String getArabicName(){
        return getPersonalData().get(0).getArabicName();
    }

    public String getNationality(){
        return getPersonalData().get(0).getNationality();
    }

    public String getNationalID(){
        return getPersonalData().get(0).getNationalID();
    }

    public String getGender(){
        return getPersonalData().get(0).getGender();
    }

    public String getNotes(){
        return getPersonalData().get(0).getNotes();
    }

    public String getEnglishName(){
        return getPersonalData().get(0).getEnglishName();
    }

    public String getID_Date(){
        return getPersonalData().get(0).getID_Date();
    }

    public String getCode(){
        return getPersonalData().get(0).getCode();
    }

    public String getAcceptanceType(){
        return getPersonalData().get(0).getAcceptanceType();
    }

    public String getID_TypeName(){
        return getPersonalData().get(0).getID_TypeName();
    }

    public String getRelegion(){
        return getPersonalData().get(0).getRelegion();
    }

    public String getEnterYear(){
        return getPersonalData().get(0).getEnterYear();
    }

    public String getBirthPalceName(){
        return getPersonalData().get(0).getBirthPalceName();
    }

    //ContactData
    public String getCity(){
        // The contact getters read the first ContactData entry. Only getContactMessage passes
        // through a conversion; the rest return raw strings.
        return getContactData().get(0).getCity();
    }

    public String getBuildingNum(){
        return getContactData().get(0).getBuildingNum();
    }

    public String getMobile(){
        return getContactData().get(0).getMobile();
    }

    public String getMailBox(){
        return getContactData().get(0).getMailBox();
    }

    public String getHomeTel(){
        return getContactData().get(0).getHomeTel();
    }

    public String getContactMessage(){
        // This getter cannot be called getMessage because the top-level getMessage already has
        // that signature. It still goes through ContactData.getMessage, so the toSpanned
        // conversion applies.
        return getContactData().get(0).getMessage();
    }

    public String getFax(){
        return getContactData().get(0).getFax();
    }

    public String getApartmentNum(){
        return getContactData().get(0).getApartmentNum();
    }

    public String getAddress(){
        return getContactData().get(0).getAddress();
    }

    public String getMailCode(){
        return getContactData().get(0).getMailCode();
    }

    public String getEMail(){
        return getContactData().get(0).getEMail();
    }

    //GuardianData
    public String getGuardianCity(){
        // The Guardian prefix keeps this distinct from getCity, which reads contact data;
        // getGuardianMobile, getGuardianAddress and the others are named the same way for the same
        // clash.
        return getGuardianData().get(0).getCity();
    }

    public String getGuardianName(){
        return getGuardianData().get(0).getName();
    }

    public String getGuardianMobile(){
        return getGuardianData().get(0).getMobile();
    }

    public String getGuardianHomeTel(){
        return getGuardianData().get(0).getHomeTel();
    }

    public String getGuardianFax(){
        return getGuardianData().get(0).getFax();
    }

    /**
     * The job title, relation and work place have no clashing contact getter, so they keep
     * unprefixed names while still reading GuardianData.
     */
    public String getJobTitle(){
        return getGuardianData().get(0).getJobTitle();
    }

    public String getRelation(){
        return getGuardianData().get(0).getRelation();
    }

    public String getWorkPlace(){
        return getGuardianData().get(0).getWorkPlace();
    }

    public String getGuardianAddress(){
        return getGuardianData().get(0).getAddress();
    }

    public String getGuardianNationality(){
        return getGuardianData().get(0).getNationality();
    }

    /**
     * This getter routes through GuardianData.getMessage and is named apart from the top-level
     * getMessage.
     */
    public String getGuardianMessage(){
        return getGuardianData().get(0).getMessage();
    }

    public String getGuardianEMail(){
        return getGuardianData().get(0).getEMail();
    }

    //PrevQualificationData
    public String getSeatNum(){
        // The previous-qualification getters read the first PrevQualificationData entry; an empty
        // list fails here just as the other groups do.
        return getPrevQualificationData().get(0).getSeatNum();
    }

    public String getInstitute(){
        return getPrevQualificationData().get(0).getInstitute();
    }

    public String getPercent(){
        return getPrevQualificationData().get(0).getPercent();
    }

    public String getGradYear(){
        return getPrevQualificationData().get(0).getGradYear();
    }

    public String getPrevQualification(){
        return getPrevQualificationData().get(0).getPrevQualification();
    }

    /**
     * This getter returns the converted Message of the first qualification record, named apart
     * from the top-level getMessage.
     */
    public String getPrevQualificationMessage(){
        return getPrevQualificationData().get(0).getMessage();
    }

    /**
     * Total, like Percent, is a String, so any arithmetic needs the caller to parse it first.
     */
    public String getTotal(){
        return getPrevQualificationData().get(0).getTotal();
    }

    /**
     * The nested record types are static, so they need no enclosing BasicDataAcademic instance.
     * Their package-private getters are reached only through the outer class's flat getters.
     */
    private static class PrevQualificationData {

        private String SeatNum, Institute, Percent, GradYear, PrevQualification, Message, Total;

        String getSeatNum() {
            return SeatNum;
        }

        String getInstitute() {
            return Institute;
        }

        String getPercent() {
            return Percent;
        }

        String getGradYear() {
            return GradYear;
        }

        String getPrevQualification() {
            return PrevQualification;
        }

        /**
         * The conversion runs on every call and is not cached.
         */
        String getMessage() {
            return PortalViewUtils.toSpanned(Message).toString();
        }

        String getTotal() {
            return Total;
        }
    }

    /**
     * GuardianData has its own Message field, converted in getMessage; its other getters return
     * raw values.
     */
    private static class GuardianData {
        private String City, Name, Mobile, HomeTel, Fax, JobTitle, Relation, WorkPlace, Address, Nationality, Message, EMail;

        String getCity() {
            return City;
        }

        String getName() {
            return Name;
        }

        String getMobile() {
            return Mobile;
        }

        String getHomeTel() {
            return HomeTel;
        }

        String getFax() {
            return Fax;
        }

        String getJobTitle() {
            return JobTitle;
        }

        String getRelation() {
            return Relation;
        }

        String getWorkPlace() {
            return WorkPlace;
        }

        String getAddress() {
            return Address;
        }

        String getNationality() {
            return Nationality;
        }

        String getMessage() {
            return PortalViewUtils.toSpanned(Message).toString();
        }

        String getEMail() {
            return EMail;
        }
    }

    /**
     * ContactData mirrors GuardianData's pattern: only Message is converted.
     */
    private static class ContactData {
        private String City, BuildingNum, Mobile, MailBox, HomeTel, Message, Fax, ApartmentNum, Address, MailCode, EMail;

        String getCity() {
            return City;
        }

        String getBuildingNum() {
            return BuildingNum;
        }

        String getMobile() {
            return Mobile;
        }

        String getMailBox() {
            return MailBox;
        }

        String getHomeTel() {
            return HomeTel;
        }

        String getMessage() {
            return PortalViewUtils.toSpanned(Message).toString();
        }

        String getFax() {
            return Fax;
        }

        String getApartmentNum() {
            return ApartmentNum;
        }

        String getAddress() {
            return Address;
        }

        String getMailCode() {
            return MailCode;
        }

        String getEMail() {
            return EMail;
        }
    }

    /**
     * PersonalData is the only nested record with no Message field; all its getters return stored
     * values directly.
     */
    private static class PersonalData {
        private String ID_Place, Sports, Father_Name, Mother_Name, Status, BloodType, MedicalExamination, Relationship, BirthDate, ArabicName, Nationality, NationalID,
        Gender, Notes, EnglishName, ID_Date, Code, AcceptanceType, ID_TypeName, Relegion, EnterYear, BirthPalceName;

        String getID_Place() {
            return ID_Place;
        }

        String getSports() {
            return Sports;
        }

        String getFather_Name() {
            return Father_Name;
        }

        String getMother_Name() {
            return Mother_Name;
        }

        String getStatus() {
            return Status;
        }

        String getBloodType() {
            return BloodType;
        }

        String getMedicalExamination() {
            return MedicalExamination;
        }

        String getRelationship() {
            return Relationship;
        }

        String getBirthDate() {
            return BirthDate;
        }

        String getArabicName() {
            return ArabicName;
        }

        String getNationality() {
            return Nationality;
        }

        String getNationalID() {
            return NationalID;
        }

        String getGender() {
            return Gender;
        }

        String getNotes() {
            return Notes;
        }

        String getEnglishName() {
            return EnglishName;
        }

        String getID_Date() {
            return ID_Date;
        }

        String getCode() {
            return Code;
        }

        String getAcceptanceType() {
            return AcceptanceType;
        }

        String getID_TypeName() {
            return ID_TypeName;
        }

        String getRelegion() {
            return Relegion;
        }

        String getEnterYear() {
            return EnterYear;
        }

        String getBirthPalceName() {
            return BirthPalceName;
        }
    }
}
