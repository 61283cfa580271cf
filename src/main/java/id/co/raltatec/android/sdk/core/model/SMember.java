package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * SDK member credential model.
 * 
 */
public class SMember
{

  /* Constructor */
  public SMember(long aId, String aUsername, String aFullname,
      String aToken, boolean aIsVip, boolean aIsTemporaryGuest)
  {
    mId = aId;
    mUsername = aUsername;
    mFullname = aFullname;
    mToken = aToken;
    mVip = aIsVip ? 1 : 0;
    mIsTemporaryGuest = aIsTemporaryGuest;
  }

  /** Member's DB id. */
  @SerializedName("id")
  private long mId;

  /** Member's username */
  @SerializedName("username")
  private String mUsername;

  /** Member's full name. */
  @SerializedName("fullname")
  private String mFullname;

  /** Member's login token. */
  @SerializedName("token")
  private String mToken;

  /** Member VIP status */
  @SerializedName("vip")
  private int mVip;

  /** Temporary guest flag */
  private boolean mIsTemporaryGuest;

  /**
   * Setter method
   * 
   * @param aId
   *          id.
   */
  public void setId(long aId)
  {
    mId = aId;
  }

  /**
   * Setter method
   * 
   * @param aId
   *          id.
   */
  public void setId(String aId)
  {
    mId = Long.valueOf(aId);
  }

  /**
   * Getter method
   * 
   * @return id.
   */
  public long getId()
  {
    return mId;
  }

  /**
   * Setter method
   * 
   * @param aUsername
   *          username.
   */
  public void setUsername(String aUsername)
  {
    mUsername = aUsername;
  }

  /**
   * Getter method
   * 
   * @return username.
   */
  public String getUsername()
  {
    return mUsername;
  }

  /**
   * Setter method
   * 
   * @param aFullname
   *          full name.
   */
  public void setFullname(String aFullname)
  {
    mFullname = aFullname;
  }

  /**
   * Getter method
   * 
   * @return full name.
   */
  public String getFullname()
  {
    return mFullname;
  }

  /**
   * Setter method
   * 
   * @param aToken
   *          token.
   */
  public void setToken(String aToken)
  {
    mToken = aToken;
  }

  /**
   * Getter method
   * 
   * @return token.
   */
  public String getToken()
  {
    return mToken;
  }

  /**
   * Setter method
   * 
   * @param aIsVip
   *          VIP status.
   */
  public void setIsVip(boolean aIsVip)
  {
    mVip = aIsVip ? 1 : 0;
  }

  /**
   * Getter method
   * 
   * @return is VIP.
   */
  public boolean getIsVip()
  {
    return mVip != 0;
  }

  /**
   * Setter method
   * 
   * @param aIsTemporaryGuest
   *          temporary guest status.
   */
  public void setIsTemporaryGuest(boolean aIsTemporaryGuest)
  {
    mIsTemporaryGuest = aIsTemporaryGuest;
  }

  /**
   * Getter method
   * 
   * @return is temporary guest.
   */
  public boolean getIsTemporaryGuest()
  {
    return mIsTemporaryGuest;
  }
}
