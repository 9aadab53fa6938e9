/*
 * Carries an academic login reply: UUID, success flag, scope name and UUID, year, path, New,
 * message and name. All of these are strings exposed read-only.
 */
package eg.edu.mans.mustudentportal.model.gson;

import eg.edu.mans.mustudentportal.utils.PortalViewUtils;

public class LoginAcademic {
    private String UUID, Success, ScopeName, Year, ScopeUUID, Path, New, Message, Name;

    public String getUUID() { return UUID; }

    public String getSuccess() { return Success; }

    public String getScopeName() { return ScopeName; }

    public String getYear() { return Year; }

    public String getScopeUUID() { return ScopeUUID; }

    public String getPath() { return Path; }

    public String getNew() { return New; }

    /**
     * Message is passed through PortalViewUtils.toSpanned and returned as its string form on every
     * call.
     */
    public String getMessage() { return PortalViewUtils.toSpanned(Message).toString();}

    public String getName() { return Name; }
}
