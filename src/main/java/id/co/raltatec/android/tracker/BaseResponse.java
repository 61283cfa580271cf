package id.co.raltatec.android.tracker;

/**
 * The log service's JSON answer to an upload. Any JSON object is accepted; its fields are not
 * read.
 */
public class BaseResponse {
}
