package id.co.raltatec.android.sdk.core.net;

import android.content.Context;
import android.util.Log;

import id.co.raltatec.android.common.NAppUtils;
import id.co.raltatec.android.common.NCryptoUtils;
import id.co.raltatec.android.common.NDateTimeUtils;
import id.co.raltatec.android.common.NNetUtils;
import id.co.raltatec.android.net.http.JHttpGetRequest;
import id.co.raltatec.android.net.http.JHttpPostRequest;
import id.co.raltatec.android.net.http.JHttpRequest;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Class that constructs/builds the HTTP requests data for various communication operations.
 * 
 */
public class MgSdkRequestFactory
{

  /** The class type tag */
  private static final String KTag = "MgSdkRequestFactory";

  /** MGSDK POST request content-type header key */
  private static final String KContentTypeHeader = "Content-Type";

  /** MGSDK POST request content-type header value */
  private static final String KContentTypeValue = "application/x-www-form-urlencoded";

  /** MGSDK host URL. */
  private static final String KHost = System.getProperty("id.co.raltatec.android.sdk.API_HOST", "https://api.gamesdk.example/v1");

  /**
   * MGSDK Authentication URL.
   */
  public static final String KMgAuthenticationUrl = KHost + "/member/auth";

  /**
   * MGSDK Authentication using MGSDK's token URL.
   */
  public static final String KMgTokenAuthenticationUrl = KHost + "/member";

  /**
   * MGSDK Facebook Authentication URL.
   */
  public static final String KFbAuthenticationUrl = KHost + "/member/facebook";

  /**
   * MGSDK Google Play Services Authentication URL.
   */
  public static final String KGpAuthenticationUrl = KHost + "/member/googleplus";

  /**
   * MGSDK Registration URL.
   */
  public static final String KRegistrationUrl = KHost + "/member/register";

  /**
   * MGSDK Server list request URL.
   */
  public static final String KServerListUrl = KHost + "/game/server/list";

  /**
   * MGSDK Server selection URL.
   */
  public static final String KServerSelectionUrl = KHost + "/game/server/login";

  /**
   * MGSDK Client version check URL.
   */
  public static final String KClientUpdateCheckUrl = KHost + "/game/client/update";

  /**
   * MGSDK Password reset URL.
   */
  public static final String KPasswordResetRequestUrl = KHost + "/member/forgotpassword";

  /**
   * MGSDK Topup initiation URL.
   */
  public static final String KTopupInitiationRequestUrl = KHost + "/billing/topup/init";

  /**
   * MGSDK Express topup URL.
   */
  public static final String KExpressTopupRequestUrl = KHost + "/billing/topup/express";

  /**
   * MGSDK Billing rates URL.
   */
  public static final String KBillingRatesRequestUrl = KHost + "/billing/rates";

  /**
   * MGSDK Other topup pages URL.
   */
  public static final String KTopupOtherWebUrl = KHost + "/billing/product/other";

  /**
   * MGSDK VIP transfer topup URL.
   */
  public static final String KTopupUpdateUrl = KHost + "/billing/update";

  /**
   * Update credentials URL.
   */
  public static final String KUpdateCredentialsUrl = KHost + "/member/credentials/update";

  /** The version information of MGSDK. */
  private static final String KVersionName = "1.20.1";

  /** The version code of this MGSDK. */
  private static final int KVersionCode = 39;

  /** The template for the version parameter's value. */
  private static final String KVersionHeaderTemplate = "versionName=%s; versionCode=%d";

  /** The name of the header representing the version meta-data. */
  private static final String KVersionHeaderName = "MGSDK-Version";

  /**
   * Hidden default constructor.
   */
  private MgSdkRequestFactory()
  {
  }

  /**
   * Build the version header value in a format: <code>versionName=&lt;version&gt;; versionCode=&lt;versionCode&gt;</code>
   * 
   * @param aContext
   *          Application's activity context.
   * 
   * @return Version header value, <code>null</code> if formatting fails.
   */
  protected static String constructVersionHeader(Context aContext)
  {
    String versionHeaderValue;
    try
    {
      versionHeaderValue = String.format(KVersionHeaderTemplate, KVersionName, KVersionCode);
    }
    catch (Exception e)
    {
      Log.e(KTag, "Failed to extract version from manifest.", e);

      versionHeaderValue = null;
    }

    return versionHeaderValue;
  }

  /**
   * Construct the HTTP POST request with content type of <code>application/x-www-form-urlencoded</code>.
   * 
   * @param aContext
   *          Application's activity context.
   * @param url
   *          Target URL for the request.
   * @param params
   *          Map of request fields and values.
   * 
   * @return POST request object.
   */
  private static JHttpPostRequest constructPostRequest(Context aContext,
      String url, Map<String, String> params)
  {
    JHttpPostRequest request = new JHttpPostRequest(url, params);

    /* Set defaults headers */
    assignDefaultHeaders(aContext, request);

    /* Log POST metadata (the content carries credentials and is not logged) */
    Log.d(KTag, "POST url - " + url);

    return request;
  }

  /**
   * Construct the HTTP GET request.
   * 
   * @param aContext
   *          Application's activity context.
   * @param url
   *          Target URL for the request.
   * @param params
   *          Map of request fields and values.
   * 
   * @return GET request object.
   */
  private static JHttpGetRequest constructGetRequest(Context aContext,
      String url, Map<String, String> params)
  {
    JHttpGetRequest request = new JHttpGetRequest(url, params);

    /* Set defaults headers */
    assignDefaultHeaders(aContext, request);

    /* Log GET metadata */
    Log.d(KTag, "GET url - " + request.Url());

    return request;
  }

  /**
   * Assign the default request headers.
   * 
   * @param aContext
   *          Application's activity context.
   * @param aRequest
   *          The request object for which headers are being modified.
   */
  private static void assignDefaultHeaders(Context aContext,
      JHttpRequest aRequest)
  {
    Map<String, String> headers = new LinkedHashMap<String, String>();

    /* Set content type header */
    if (aRequest instanceof JHttpPostRequest)
    {
      headers.put(KContentTypeHeader, KContentTypeValue);
    }

    /* Set MGSDK version header */
    String versionString = constructVersionHeader(aContext);
    if (versionString != null)
    {
      headers.put(KVersionHeaderName, versionString);
    }

    /* Log the header attributes */
    Log.d(KTag, "Request headers - " + headers.toString());
    aRequest.AdditionalHeaders().putAll(headers);
  }

  /**
   * Construct an HTTP POST request for account based authentication.
   * 
   * @param aContext
   *          Application activity's context (needed for additional parameter signing).
   * @param aUsername
   *          The user's username.
   * @param aPassword
   *          The user's password.
   * @return The built request object.
   */
  public static JHttpPostRequest
      GetMgAuthenticationRequestPckg(Context aContext, String aUsername,
          String aPassword)
  {
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    map.put("username", aUsername);
    map.put("password", aPassword);

    map = SignParams(aContext, map);

    return constructPostRequest(aContext, KMgAuthenticationUrl, map);
  }

  /**
   * Construct an HTTP POST request for SDK token based authentication.
   * 
   * @param aContext
   *          Application activity's context (needed for additional parameter signing).
   * @param aMgToken
   *          The user's token to authenticate with.
   * @return The built REST request object.
   */
  public static JHttpPostRequest GetMgTokenAuthenticationRequestPckg(
      Context aContext, String aMgToken)
  {
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    map.put("token", aMgToken);

    map = SignParams(aContext, map);

    return constructPostRequest(aContext, KMgTokenAuthenticationUrl, map);
  }

  /**
   * Construct an HTTP POST request for Facebook based authentication.
   * 
   * @param aContext
   *          Application activity's context (needed for additional parameter signing).
   * @param aAccessToken
   *          Facebook access token.
   * @return The built request object.
   */
  public static JHttpPostRequest GetFbAuthenticationRequestPckg(
      Context aContext, String aAccessToken)
  {
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    map.put("access_token", aAccessToken);
    map.put("ref_product", ManifestData.getProductId(aContext));

    map = SignParams(aContext, map);

    return constructPostRequest(aContext, KFbAuthenticationUrl, map);
  }

  /**
   * Construct an HTTP POST request for Google+ based authentication.
   * 
   * @param aContext
   *          Application activity's context (needed for additional parameter signing).
   * @param aAccessToken
   *          Google+ access token.
   * @return The built REST request object.
   */
  public static JHttpPostRequest getGpAuthenticationRequestPckg(
      Context aContext, String aAccessToken)
  {
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    map.put("access_token", aAccessToken);
    map.put("ref_product", ManifestData.getProductId(aContext));

    map = SignParams(aContext, map);

    return constructPostRequest(aContext, KGpAuthenticationUrl, map);
  }

  /**
   * Construct an HTTP POST request for account registration.
   * 
   * @param aContext
   *          Application activity's context (needed for additional parameter signing).
   * @param aUsername
   *          User's selected username.
   * @param aPassword
   *          User's selected password.
   * @param aEmail
   *          User's email address.
   * @return The built REST request object.
   */
  public static JHttpPostRequest GetRegistrationRequestPckg(
      Context aContext, String aUsername, String aPassword, String aEmail)
  {
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    map.put("username", aUsername);
    map.put("password", aPassword);
    map.put("email", aEmail);
    map.put("ref_product", ManifestData.getProductId(aContext));

    map = SignParams(aContext, map);

    return constructPostRequest(aContext, KRegistrationUrl, map);
  }

  /**
   * Construct an HTTP POST request for getting the list of available game servers.
   * 
   * @param aContext
   *          Application activity's context (needed for additional parameter signing).
   * @param aToken
   *          The player's token.
   * @return The built request object.
   */
  public static JHttpPostRequest GetServerListRequestPckg(Context aContext,
      String aToken)
  {
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    map.put("product_id", ManifestData.getProductId(aContext));
    map.put("token", aToken);

    map = SignParams(aContext, map);

    return constructPostRequest(aContext, KServerListUrl, map);
  }

  /**
   * Construct an HTTP POST request for selecting a game server on which the player will log in.
   * 
   * @param aContext
   *          Application activity's context (needed for additional parameter signing).
   * @param aServerId
   *          Target server's id.
   * @param aToken
   *          The player's token.
   * @return The built request object.
   */
  public static JHttpPostRequest GetServerSelectionRequestPckg(
      Context aContext, long aServerId, String aToken)
  {
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    map.put("server_id", String.valueOf(aServerId));
    map.put("product_id", ManifestData.getProductId(aContext));
    map.put("token", aToken);

    map = SignParams(aContext, map);

    return constructPostRequest(aContext, KServerSelectionUrl, map);
  }

  /**
   * Construct an HTTP POST request for checking client updated version by recent revision.
   * 
   * @param aContext
   *          Application activity's context (needed for retrieving platform and version information).
   * @return The built request object.
   */
  public static JHttpPostRequest GetClientUpdateCheckRequestPckg(
      Context aContext)
  {

    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    map.put("platform", String.valueOf(1));
    map.put("version",
        String.valueOf(NAppUtils.GetVersionCode(aContext)));
    map.put("product_id", ManifestData.getProductId(aContext));

    map = SignParams(aContext, map);

    return constructPostRequest(aContext, KClientUpdateCheckUrl, map);
  }

  /**
   * Construct an HTTP POST request for resetting password.
   * 
   * @param aContext
   *          Application activity's context (needed for additional parameter signing).
   * @param aEmail
   *          User's email.
   * @return The built REST request object.
   */
  public static JHttpPostRequest GetPasswordResetRequestPckg(
      Context aContext, String aEmail)
  {
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    map.put("email", aEmail);

    map = SignParams(aContext, map);

    return constructPostRequest(aContext, KPasswordResetRequestUrl, map);
  }

  /**
   * Construct an HTTP POST request for topup initiation.
   * 
   * @param aContext
   *          Application activity's context (needed for additional parameter signing).
   * @param aServerId
   *          Target server's (player's) server id.
   * @param aPaymentChannelId
   *          Target payment channel's id.
   * @param aToken
   *          The player's token.
   * @param aRateId
   *          Id of the chosen rate (denomination).
   * @param aOtherParam
   *          Other parameter required by the target payment channel.
   * @return The built REST request object.
   */
  public static JHttpPostRequest GetTopupInitiationRequestPckg(
      Context aContext, long aServerId, short aPaymentChannelId,
      String aToken, int aRateId, String aOtherParam)
  {
    String ipAddr = NNetUtils.GetIpAddress();
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    map.put("product_id", ManifestData.getProductId(aContext));
    map.put("server_id", String.valueOf(aServerId));
    map.put("channel_id", String.valueOf(aPaymentChannelId));
    map.put("token", aToken);
    if (ipAddr != null)
      map.put("ip_address", ipAddr);
    map.put("rate_id", String.valueOf(aRateId));
    if (aOtherParam != null)
      map.put("params", aOtherParam);

    map = SignParams(aContext, map);

    return constructPostRequest(aContext, KTopupInitiationRequestUrl, map);
  }

  /**
   * Construct an HTTP POST request for express topup.
   * 
   * @param aContext
   *          Application activity's context (needed for additional parameter signing).
   * @param aTxnId
   *          ID of target pending transaction.
   * @param aVoucherSerialNo
   *          Voucher serial number/identifier.
   * @param aVoucherPin
   *          Voucher PIN.
   * @param aReference
   *          Distributor reference ID.
   * @param aToken
   *          The player's token.
   * @return The built REST request object.
   */
  public static JHttpPostRequest GetExpressTopupRequestPckg(
      Context aContext, String aTxnId, String aVoucherSerialNo,
      String aVoucherPin, String aReference, String aToken)
  {
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    map.put("txn_id", aTxnId);
    if (aVoucherSerialNo != null)
    {
      map.put("sno", aVoucherSerialNo);
    }
    if (aVoucherPin != null)
    {
      map.put("pin", aVoucherPin);
    }
    if (aReference != null)
    {
      map.put("reference", aReference);
    }
    map.put("token", aToken);

    map = SignParams(aContext, map);

    return constructPostRequest(aContext, KExpressTopupRequestUrl, map);
  }

  /**
   * Construct an HTTP POST request to get billing rates.
   * 
   * @param aContext
   *          Application activity's context (needed for additional parameter signing).
   * @param aPaymentChannelId
   *          Target payment channel's id.
   * @param aToken
   *          The player's token.
   * 
   * @return The built REST request object.
   */
  public static JHttpPostRequest GetBillingRates(Context aContext,
      short aPaymentChannelId, String aToken)
  {
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    map.put("product_id", ManifestData.getProductId(aContext));
    map.put("channel_id", String.valueOf(aPaymentChannelId));
    map.put("token", aToken);

    map = SignParams(aContext, map);

    return constructPostRequest(aContext, KBillingRatesRequestUrl, map);
  }

  /**
   * Construct an HTTP GET request for other website based topup.
   * 
   * @param aContext
   *          Application activity's context (needed for additional parameter signing).
   * @param aPlatform
   *          Target platform.
   * @param aServerId
   *          Target server's (player's) server id.
   * @param aToken
   *          The player's token.
   * @param aOtherParam
   *          Other parameter required by the target payment channel.
   * @return The built REST request object.
   * 
   * @see SupportedPlatforms.Platform
   */
  public static JHttpGetRequest GetTopupOtherWebUrl(Context aContext,
      SupportedPlatforms.Platform aPlatform, long aServerId, String aToken, String aOtherParam)
  {
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    map.put("site", aPlatform.getKey());
    map.put("product_id", ManifestData.getProductId(aContext));
    map.put("server_id", String.valueOf(aServerId));
    map.put("token", aToken);
    if (aOtherParam != null)
      map.put("params", aOtherParam);

    map = SignParams(aContext, map);

    return constructGetRequest(aContext, KTopupOtherWebUrl, map);
  }

  /**
   * Construct an HTTP POST request for topup update by updating already initiated transaction.
   * 
   * @param aContext
   *          Application activity's context (needed for additional parameter signing).
   * @param aTxnId
   *          Target transaction ID.
   * @param aTransferAmount
   *          Amount actually transferred by the player.
   * @param aFromBank
   *          Source of the bank transfer.
   * @param aFromAccount
   *          Source of the bank transfer.
   * @param aToken
   *          Player's token.
   * 
   * @return The built REST request object.
   */
  public static JHttpPostRequest GetVipTransferTopupUpdate(
      Context aContext, String aTxnId, long aTransferAmount,
      String aFromBank, String aFromAccount, String aToken)
  {
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    map.put("txn_id", aTxnId);
    map.put("amount", Long.toString(aTransferAmount));
    map.put("from_bank", aFromBank);
    map.put("from_account", aFromAccount);
    map.put("token", aToken);

    map = SignParams(aContext, map);

    return constructPostRequest(aContext, KTopupUpdateUrl, map);
  }

  /**
   * Construct an HTTP POST request to update user's credentials.
   * 
   * @param aContext
   *          Application activity's context (needed for additional parameter signing).
   * @param aNewUsername
   *          New username chosen.
   * @param aNewPassword
   *          New password.
   * @param aNewEmail
   *          New email address.
   * @param aToken
   *          The player's token.
   * 
   * @return The built REST request object.
   */
  public static JHttpPostRequest GetUpdateCredentialsRequestPckg(
      Context aContext, String aNewUsername, String aNewPassword,
      String aNewEmail, String aToken)
  {
    LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
    map.put("username", aNewUsername);
    map.put("password", aNewPassword);
    map.put("email", aNewEmail);
    map.put("token", aToken);

    map = SignParams(aContext, map);

    return constructPostRequest(aContext, KUpdateCredentialsUrl, map);
  }

  /**
   * Generate signature of the parameters.
   * 
   * @param aContext
   *          Application activity's context in order to get properties supplied in the manifest file.
   * @param aParams
   *          The key-value pairs of the parameters that need signing, already encoded if necessary.
   * @return Parameters with additional signature, <code>null</code> when <code>aParams</code> is <code>null</code>.
   */
  private static LinkedHashMap<String, String> SignParams(Context aContext,
      LinkedHashMap<String, String> aParams)
  {
    LinkedHashMap<String, String> mapPtr = null;
    if (aParams != null)
    {
      /* Sign using MD5 algorithm */
      mapPtr = aParams;
      long milliTs = NDateTimeUtils.GetCurrentDateTime();
      long secTs = Math.round(milliTs / 1000.0);
      String timestamp = String.valueOf(secTs);

      String plainText = "";
      for (Map.Entry<String, String> entry : mapPtr.entrySet())
      {
        plainText += entry.getValue();
      }

      plainText += timestamp;
      String sign = NCryptoUtils.Md5(plainText
          + ManifestData.getAppSecret(aContext));

      mapPtr.put("app_id", ManifestData.getAppId(aContext));
      mapPtr.put("timestamp", timestamp);
      mapPtr.put("sign", sign);
    }
    return mapPtr;
  }
}
