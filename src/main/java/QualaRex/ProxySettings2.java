package QualaRex;

public class ProxySettings2 implements Cloneable {

  /**
   * While a target is attached, setters write through to it and getters read from it; the local
   * fields are the fallback.
   */
  private CalDavCalendar target = null;

  private String host;
  private String user;
  private String password;
  private String token;
  private int port = 0;

  //默认构造函数，字符配置对象对应的位置都是空，端口0
  public ProxySettings2() {
    token = "";
    password = "";
    user = "";
    host = "";
    port = 0;
  }

  /**
   * Attaches a target and copies the stored values into it.
   * @param target the target that receives the values
   */
  public void attach(CalDavCalendar target) {

    // Pushes the stored values into the target, overwriting what it held; a null target throws
    // here.
    this.target = target;
    this.target.setPassword(this.password);
    this.target.setUser(this.user);
    this.target.setPort(this.port);
    this.target.setHost(this.host);
    this.target.setToken(this.token);

  }

  /**
   * @return the attached target, or null
   */
  public CalDavCalendar getTarget() {
    return this.target;
  }

  /**
   * Sets the host, also on the attached target.
   * @param host the host
   */
  public void setHost(String host) throws EncodingException {
    // The target is updated first, so if it throws, the local field keeps its old value.
    if (this.target != null) {
      this.target.setHost(host);
    }
    this.host = host;
  }

  /**
   * Sets the user, also on the attached target.
   * @param user the user name
   */
  public void setUser(String user) throws EncodingException {
    if (this.target != null) {
      this.target.setUser(user);
    }
    this.user = user;
  }

  /**
   * Sets the password, also on the attached target.
   *
   * @param password the password
   */
  public void setPassword(String password) throws EncodingException {
    if (this.target != null) {
      this.target.setPassword(password);
    }
    this.password = password;
  }

  /**
   * Sets the token, also on the attached target.
   *
   * @param token the token
   */
  public void setToken(String token) throws EncodingException {
    if (this.target != null) {
      this.target.setToken(token);
    }
    this.token = token;
  }

  /**
   * Sets the port, also on the attached target.
   *
   * @param port the port
   */
  public void setPort(int port) throws EncodingException {
    if (this.target != null) {
      this.target.setPort(port);
    }
    this.port = port;
  }

  /**
   * @return the host, read from the attached target if there is one
   */
  public String getHost() {
    // Once attached, the values come from the target, so changes made directly on it show up here.
    return (this.target == null ? this.host : this.target.getHost());
  }

  /**
   * @return the user name, read from the attached target if there is one
   */
  public String getUser() {
    return (this.target == null ? this.user : this.target.getUser());
  }

  /**
   * @return the password, read from the attached target if there is one
   */
  public String getPassword() {
    return (this.target == null ? this.password : this.target.getPassword());
  }

  /**
   * @return the token, read from the attached target if there is one
   */
  public String getToken() {
    return (this.target == null ? this.token : this.target.getToken());
  }

  /**
   * @return the port, read from the attached target if there is one
   */
  public int getPort() {
    return (this.target == null ? this.port : this.target.getPort());
  }

  /**
   * @exception CloneNotSupportedException if cloning is not supported
   * @return a copy of this object
   */
  @Override
  public Object clone() throws CloneNotSupportedException {

    // super.clone is shallow, so the copy shares the attached target with this object.
    return super.clone();

  }

}
