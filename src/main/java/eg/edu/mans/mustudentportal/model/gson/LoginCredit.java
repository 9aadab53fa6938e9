/*
 * Holds the fields of a credit login reply: stuPhoto, un, index, AprogName/EprogName, Aname/Ename,
 * loginStatus, pw, id, FacID and graduateCheck. Each getter returns its string exactly as stored.
 * Nothing here assigns them, so any that are never set read as null.
 */
package eg.edu.mans.mustudentportal.model.gson;

public class LoginCredit {
    private String stuPhoto, un, index, AprogName, loginStatus, EprogName, Aname, Ename, pw, id, FacID, graduateCheck;

    public String getEname() { return Ename; }

    public String getStuPhoto() { return stuPhoto; }

    public String getUn() { return un; }

    public String getIndex() { return index; }

    public String getAprogName() { return AprogName; }

    public String getLoginStatus() { return loginStatus; }

    public String getEprogName() { return EprogName; }

    public String getPw() { return pw; }

    public String getId() { return id; }

    public String getAname() { return Aname; }

    public String getFacID() { return FacID; }

    public String getGraduateCheck() { return graduateCheck; }
}
