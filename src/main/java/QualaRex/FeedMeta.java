package QualaRex;

/**
 * Holds the settings for one feed run: the owning account, namespaces, title and summary text,
 * default author and contributor, options and source.
 */
class FeedMeta 
{   
    private UserAccount owner ;
    private String title, summary, link;
    private String[] namespaces ;
    private DateValue options;
    private String source;
    private SessionVariables author, contributor;
    
    
    /**
     * Creates the feed meta data
     * @param profile The user account to set during processing.
     * @param namespaces The namespaces to use.
     * @param title The title of the feed.
     * @param summary The summary
     * @param contributor The default contributor.
     * @param author The default author
     */
    public FeedMeta(UserAccount profile, String[] namespaces, String title, String summary, SessionVariables contributor, SessionVariables author, DateValue options, String source) {        
        this.owner = profile;
        // Stores the caller's array without copying, and getNamespaces returns that same array, so
        // changes on either side show up in both.
        this.namespaces = namespaces;
        this.title = title;
        this.summary = summary;
        this.author = author;
        this.contributor = contributor;
        this.options = options;
        this.source = source;
    }
    
    /**
     * Namespaces accessor
     *
     * @return String[] The namespaces
     */
    public String[] getNamespaces(){
        return namespaces;
    }
    
    public String getLink(){
        return link;
    }
    
    /**
     * The link is never set by the constructor and stays null until this is called.
     */
    public void setLink(String value){
        this.link = value;
    }    
    
    public String getTitle(){
        return title;
    }
    
    public void setTitle(String value){
        this.title = value;
    }
    
    public String getSummary(){
        return summary;
    }
    
    public void setSummary(String value){
        this.summary = value;
    }

    public SessionVariables getAuthor(){
        return this.author;        
    }
    
    public SessionVariables getContributor(){
        return this.contributor;        
    }

    public DateValue getOptions(){
        return this.options;
    }    
    
    public String getSource() {
        return source;
    }

    public UserAccount getOwner() {
        return owner;
    }
    
    
    
}
