/*
 * Decides whether a request may run a scripted block, and runs the block's child handlers only
 * when it may. The constructor turns the element's attributes into expressions. Each isAuthorized
 * call evaluates those expressions into comma-separated allow lists of users, roles and tokens and
 * checks them against the session. If nothing matches, it falls back in turn to an authorize
 * event, an authenticate event and a second authorize event. The ElementNode overload of handle
 * pulls an ElseTag child out as the delegate that runs on denial, and event results are kept in
 * authUser and authDomain.
 */
package QualaRex;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Implements both handler interfaces: handle(ElementNode) receives child elements while the script
 * is set up, and handle(RequestContext) runs at request time.
 */
public class AuthorizationRestriction
    implements  Handler3,
                ResponseHandler3
{
    /** Property holds the mode of this restriction. */
    public static final int ENABLED = 1;

    /** Property holds the mode of this restriction. */
    public static final int DISABLED = 0;

    /**
     *  Property set from the visibility attribute; false when
     *  the visibility is "local".
     */
    public boolean     global = true;

    /** Property holds the mode value of this restriction. */
    public int         mode = DISABLED;

    /**
     * The element that defined this restriction; its children are the handlers run on success, and
     * its owner path names the resource sent in events.
     */
    private ElementNode             script = null;

    /**
     * Handler run instead of the children when authorization fails; it is set only from an ElseTag
     * child, and while it stays null a denied request runs nothing.
     */
    private ResponseHandler3        delegate = null;

    /** Variable holds the roles allowed. */
    private Expression              roleExpr = null;

    /** Variable holds the users allowed. */
    private Expression              userExpr = null;

    /** Variable holds the session auth tokens allowed. */
    private Expression              authTokenExpr = null;

    /**
     * User names from the last evaluation of userExpr; replaced only when userExpr is set, so with
     * no user attribute it stays an empty list and matches nobody.
     */
    private Vector                  allowedUsers = new Vector();

    /**
     * Role names from the last evaluation of roleExpr; stays empty when there is no role
     * attribute.
     */
    private Vector                  allowedRoles = new Vector();

    /**
     * Tokens from the last evaluation of authTokenExpr; stays empty when there is no authtoken
     * attribute.
     */
    private Vector                  allowedTokens = new Vector();

    /** Holds the authenticated user name. This allows other code to examine the user name. */
    private String                  authUser = "";

    /** Holds the authenticated domain name. This allows other code to examine the domain name. */
    private String                  authDomain = "";

    /**
     *  Initializes a new instance of the AuthorizationRestriction
     *  class using the specified script ElementNode.
     *
     *  @param  the script that defined this restriction.
     */
    public AuthorizationRestriction(ElementNode script)
        throws SourceLocatedException
    {
        this.script = script;
        this.delegate = null;

        // Any child element switches the restriction to ENABLED; a childless element stays
        // DISABLED.
        Vector children = this.script.getChildren();
        if (children != null && children.size() > 0)
        {
            this.mode = ENABLED;
        }

        // A childless restriction is accepted only when its parent element's data is a
        // ResourceEntry; anywhere else construction fails.
        if (this.mode == DISABLED)
        {
            // The parent tag is parsed first so its userData is filled in before the ResourceEntry
            // check.
            TemplateUtil.parseTag(script.getParent());
            if ( ! (script.getParent().userData instanceof ResourceEntry))
                throw new SourceLocatedException("rsb:restrict", "rsb:restrict can only appear at the top of the script.", script);
        }

        int count = 0;
        Enumeration e = script.attributes.elements();
        while (e.hasMoreElements()) 
        {
            XmlAttributeNode att = (XmlAttributeNode) e.nextElement();

            String name = att.getName();
            String value = att.getValue();

            // Names are matched case-insensitively; any name beginning with "user", such as
            // "users", sets the user expression, while the other names must match exactly. A
            // repeated attribute of the same kind replaces the earlier expression.
            if (name.toLowerCase().startsWith("user"))
            {
                this.userExpr = new Expression(value, this.script);
            }
            else if (name.equalsIgnoreCase("role"))
            {
                this.roleExpr = new Expression(value, this.script);
            }
            else if (name.equalsIgnoreCase("authtoken"))
            {
                this.authTokenExpr = new Expression(value, this.script);
            }
            else if (name.equalsIgnoreCase("visibility"))
            {
                // Any value other than "local", in any case, keeps the restriction global.
                this.global = value.equalsIgnoreCase("local") ? false : true;
            }
            else
            {
                // An unknown attribute name makes construction fail instead of being ignored.
                throw new SourceLocatedException("rsb:restrict", "Unknown attribute " + name + ".", script);
            }

            count++;
        }
    }

    /**
     *  Runs the children of this restriction when the request is
     *  authorized, otherwise runs the delegate, if any.
     *
     *  @param  the runtime context calling this method.
     */
    public void handle(RequestContext requestContext)
        throws FunctionException
    {
        // A DISABLED restriction does nothing here: neither the children nor the delegate run.
        if (this.mode == ENABLED)
        {
            if (this.isAuthorized(requestContext))
            {
                // Process the children of this node
                Enumeration e = script.getChildren().elements();
                while (e.hasMoreElements())
                {
                    ElementNode t = (ElementNode) e.nextElement();
                    // Each child's userData holds the handler built for it; children without one
                    // are skipped, and the rest run in document order.
                    ResponseHandler3 h = (ResponseHandler3) t.userData;
                    if (h != null)
                        h.handle(requestContext);
                }
            }
            else
            {
                if (this.delegate != null)
                    this.delegate.handle(requestContext);
            }
        }
    }

    /**
     *  This is the main method of the AuthorizationRestriction
     *  class that this determines if the requesting user is authorized.
     *
     *  @param  the context used to evaluate this authorization.
     */
    public boolean isAuthorized(RequestContext requestContext)
        throws FunctionException
    {
        boolean isAuthorized = false;

        // Each expression is evaluated again on every request and split at commas. The lists are
        // stored in fields, so a kind whose expression is unset keeps its earlier list.
        if (this.userExpr != null)
            this.allowedUsers = FileUtil2.splitTokens(this.userExpr.evaluate(requestContext), ",");

        if (this.roleExpr != null)
            this.allowedRoles = FileUtil2.splitTokens(this.roleExpr.evaluate(requestContext), ",");

        if (this.authTokenExpr != null)
            this.allowedTokens = FileUtil2.splitTokens(this.authTokenExpr.evaluate(requestContext), ",");
         
        // The session user comes from the session context's path. The token is looked for first in
        // the auth-token header, then in the "@"-prefixed parameter, then in an "@" segment of the
        // path, and finally in the request settings; the earliest source found wins.
        SessionContext sc = RequestContext2.getContext();
        String currentUser = null;
        String authToken = null;
        if (sc != null)
        {
            currentUser = sc.getPath();
            authToken = sc.getSettings().getHeader(AuthEventParams.AUTH_TOKEN_HEADER);
            if (authToken == null)
                authToken = sc.getSettings().getParameter("@" + AuthEventParams.AUTH_TOKEN);
            if (authToken == null)
                authToken = this.extractAtName(sc.getSettings());
        }
        if (authToken == null)
            authToken = requestContext.settings.authToken;

        if (this.allowedUsers != null)
        {
            // User names compare case-insensitively; a request without a session context never
            // matches a user.
            if (currentUser != null)
            {   
                for (int i=0; i < this.allowedUsers.size(); i++)
                {
                    if (currentUser.equalsIgnoreCase((String) this.allowedUsers.elementAt(i)))
                    {
                        isAuthorized = true;
                        break;
                    }
                }
            }
        }

        if (this.allowedRoles != null && !isAuthorized)
        {
            // currentUser is non-null only when sc was found, so sc is usable here without its own
            // null check.
            if (currentUser != null)
            {   
                for (int i=0; i < this.allowedRoles.size(); i++)
                {
                    String role = (String) this.allowedRoles.elementAt(i);
                    if (sc.isAllowed(role))
                    {
                        isAuthorized = true;
                        break;
                    }
                }
            }
        }

        if (this.allowedTokens != null && !isAuthorized)
        {
            if (authToken != null)
            {   
                for (int i=0; i < this.allowedTokens.size(); i++)
                {
                    // Tokens compare case-sensitively, unlike user names.
                    if (authToken.equals((String) this.allowedTokens.elementAt(i)))
                    {
                        isAuthorized = true;
                        break;
                    }
                }
            }
        }

        // Event handlers are consulted only when no list matched; a list match skips all events
        // and the 401 response.
        if (!isAuthorized)
        {
                String resource = this.script.owner.path;
                resource = FileUtil2.normalizeSlashes(resource);

                String prefix = FileUtil2.normalizeSlashes(requestContext.settings.basePath);

                // When the base path occurs in the resource path and is shorter, that many leading
                // characters are cut off; for example, resource "/app/api/a.rsb" with prefix
                // "/app" becomes "/api/a.rsb".
                if (resource.indexOf(prefix) != -1 && prefix.length() < resource.length())
                    resource = resource.substring(prefix.length());

                AttributeItem evt = new AttributeItem("AUTHORIZE_EVENT_ITEM");

                // The first authorize event carries the user, an empty role, the HTTP method (from
                // the session settings, or from data:httpmethod when there is no session), the
                // resource and the token.
                evt.setValueRaw(AuthEventParams.USER, currentUser);
                evt.setValueRaw(AuthEventParams.ROLE, "");
                if (sc != null)
                {
                    evt.setValueRaw(AuthEventParams.METHOD, sc.getSettings().getMethod());
                }
                else
                {
                    String httpVerb = requestContext.getData().getAttribute("data:httpmethod");
                    evt.setValueRaw(AuthEventParams.METHOD, httpVerb);
                }
                evt.setValueRaw(AuthEventParams.RESOURCE, resource);
                evt.setValueRaw(AuthEventParams.AUTH_TOKEN, authToken);

                Vector responses = requestContext.events.runEvent("authorize", evt);
                if (responses != null && responses.size() > 0)
                {
                    // Only the first response is read, and its success flag must equal "true" in
                    // any case. Its user and domain replace authUser and authDomain even when it
                    // reports failure.
                    ColumnMetadata ra = (ColumnMetadata) responses.get(0);
                    String authSuccess = ra.getParameter(AuthEventParams.SUCCESS);
                    this.authUser = ra.getParameter(AuthEventParams.AUTH_USER);
                    this.authDomain = ra.getParameter(AuthEventParams.AUTH_DOMAIN);
                    if (authSuccess != null && authSuccess.equalsIgnoreCase("true"))
                        isAuthorized = true;
                }

                if (!isAuthorized)
                {
                    // Credentials default to the session user with an empty password and scheme. A
                    // Basic Authorization header, which is only read when a session exists,
                    // overrides them.
                    String pswd = "";
                    String usr = currentUser;
                    String scm = "";

                    if (sc != null)
                    {
                        String auth = requestContext.getItem("_httpheaders").getAttribute("Authorization");
                        if (auth != null && auth.length() > 0)
                        {
                            // The header is split on spaces into scheme and credentials; with
                            // fewer than two parts the defaults stay.
                            String[] authParts = auth.split(" ");
                            if (authParts.length > 1)
                            {
                                scm = authParts[0];
                                String cass = authParts[1];
                                if (scm.toLowerCase().equals("basic"))
                                {
                                    String dedAuth = FileUtil2.decodeComponent(cass);
                                    // The password itself may contain colons.
                                    String[] dedAuthParts = dedAuth.split(":", 2);
                                    // Example: a decoded value "u1:pa:ss" yields user "u1" and
                                    // password "pa:ss"; a value with no colon leaves the defaults.
                                    if (dedAuthParts.length > 1)
                                    {
                                        usr = dedAuthParts[0];
                                        pswd = dedAuthParts[1];
                                    }
                                }
                            }
                        }
                    }

                    // The authenticate event is raised only when there is a non-empty user name or
                    // token to check.
                    if ((usr != null && usr.length() > 0) || (authToken != null && authToken.length() > 0))
                    {
                        AttributeItem authenticateEvt = new AttributeItem("AUTHENTICATE_EVENT_ITEM");
                        authenticateEvt.setValueRaw(AuthEventParams.USER, usr);
                        authenticateEvt.setValueRaw(AuthEventParams.PASSWORD, pswd);
                        authenticateEvt.setValueRaw(AuthEventParams.SCHEME, scm);
                        authenticateEvt.setValueRaw(AuthEventParams.AUTH_TOKEN, authToken);

                        Vector authenticateResponses = requestContext.events.runEvent("authenticate", authenticateEvt);
                        if (authenticateResponses != null && authenticateResponses.size() > 0)
                        {
                            ColumnMetadata ra = (ColumnMetadata) authenticateResponses.get(0);
                            String authSuccess = ra.getParameter(AuthEventParams.SUCCESS);
                            this.authUser = ra.getParameter(AuthEventParams.AUTH_USER);
                            this.authDomain = ra.getParameter(AuthEventParams.AUTH_DOMAIN);
                            // On success the user is re-read from the session path and, if still
                            // empty, taken from the response's USER parameter, so the second
                            // authorize event sees the authenticated name.
                            if (authSuccess != null && authSuccess.equalsIgnoreCase("true"))
                            {
                                if (sc != null)
                                {
                                    currentUser = sc.getPath();
                                }
                                if (currentUser == null || currentUser.length() == 0)
                                    currentUser = ra.getParameter(AuthEventParams.USER);
                            }
                        }
                    }

                    // The second authorize event repeats the first but sends no token parameter
                    // and uses the possibly updated user; it is skipped when there is neither a
                    // user nor a token.
                    if ((currentUser != null && currentUser.length() > 0) || (authToken != null && authToken.length() > 0))
                    {
                        AttributeItem secondAuthorizeEvt = new AttributeItem("AUTHORIZE_EVENT_ITEM");

                        secondAuthorizeEvt.setValueRaw(AuthEventParams.USER, currentUser);
                        secondAuthorizeEvt.setValueRaw(AuthEventParams.ROLE, "");
                        if (sc != null)
                        {
                            secondAuthorizeEvt.setValueRaw(AuthEventParams.METHOD, sc.getSettings().getMethod());
                        }
                        else
                        {
                            String httpVerb = requestContext.getData().getAttribute("data:httpmethod");
                            secondAuthorizeEvt.setValueRaw(AuthEventParams.METHOD, httpVerb);
                        }
                        secondAuthorizeEvt.setValueRaw(AuthEventParams.RESOURCE, resource);

                        Vector secondAuthorizeResponses = requestContext.events.runEvent("authorize", secondAuthorizeEvt);
                        if (secondAuthorizeResponses != null && secondAuthorizeResponses.size() > 0)
                        {
                            ColumnMetadata ra = (ColumnMetadata) secondAuthorizeResponses.get(0);
                            String authSuccess = ra.getParameter(AuthEventParams.SUCCESS);
                            this.authUser = ra.getParameter(AuthEventParams.AUTH_USER);
                            this.authDomain = ra.getParameter(AuthEventParams.AUTH_DOMAIN);
                            if (authSuccess != null && authSuccess.equalsIgnoreCase("true"))
                                isAuthorized = true;
                        }
                    }
                }
        }

        // A final denial sets a Basic WWW-Authenticate header and a 401 status only when a session
        // exists; without one, the caller just receives false.
        if (!isAuthorized)
        {
            if (sc != null)
            {
                AttributeItem headers = requestContext.getItem("_httpheaders");
                headers.setAttribute("WWW-Authenticate", "Basic realm=\"Example Gateway\"");
                AttributeItem res = requestContext.getItem("_response");
                res.setAttribute("statuscode", "401");
                res.setAttribute("statusdescription", "Unauthorized.");
            }
        }

        return isAuthorized;
    }

    /**
     * Returns the user from the latest event response on this instance; it stays the empty string
     * until some event has responded.
     */
    public String getAuthUser()
    {
        return this.authUser;
    }

    public String getAuthDomain()
    {
        return this.authDomain;
    }

    /**
     *  When the given element holds an ElseTag, removes it from the
     *  children of this restriction and keeps it as the delegate that
     *  runs when the restriction fails.
     *
     *  @param  the element that may hold an ElseTag.
     */
    public void handle(ElementNode source)
        throws SourceLocatedException
    {
        // Called for each child element: an ElseTag is removed from the children so it cannot run
        // on success, and it becomes the delegate. Any other element is left untouched.
        if (source.userData instanceof ElseTag)
        {
            this.script.removeChild(source);
            this.delegate = (ElseTag) source.userData;
        }
    }

    private String extractAtName(ResourceSource2 ext)
    {
        String atToken = null;
        String remainder = ext.getExtension().substring(ext.getAbsolutePath().length());

        if (remainder.length() > 1)
        {
            String[] atComps = remainder.split("/");
            for (int i = 0; i < atComps.length; i++)
            {
                if (atComps[i].startsWith("@") && atComps[i].length() > 1)
                {
                    atToken = atComps[i].substring(1);
                    break;
                }
            }
        }

        return atToken;
    }
}
