/*
 * Builds result Intents that carry either a logged-in member or a chosen game server as extras
 * under package-prefixed keys. Both login builders write the same six keys with the same value
 * types, so a receiver can read a login result the same way whichever builder made it. The server
 * builder writes a single key that holds the server object itself.
 */
package id.co.raltatec.android.sdk.common;

import android.content.Intent;

import id.co.raltatec.android.sdk.core.model.SGameServer;
import id.co.raltatec.android.sdk.core.model.SMember;

public class MgSdkIntentFactory {

    /**
     * Receivers must read with these same constants, because an extra asked for under a key that
     * differs in any character comes back as the getter's default.
     */
    public static final String KMgMemberId = "id.co.raltatec.android.sdk.member.id";
    public static final String KMgMemberUsername = "id.co.raltatec.android.sdk.member.username";
    public static final String KMgMemberFullname = "id.co.raltatec.android.sdk.member.fullname";
    public static final String KMgMemberMgToken = "id.co.raltatec.android.sdk.member.mg_token";
    public static final String KMgMemberVip = "id.co.raltatec.android.sdk.member.vip";
    public static final String KMgMemberTemporaryGuest = "id.co.raltatec.android.sdk.member.temporary_guest";

    public static final String KMgServerSelected = "id.co.raltatec.android.sdk.server.selected";

    private MgSdkIntentFactory() {
        // hidden constructor
    }

    /**
     * Fields are passed one by one. The id is stored as a long, so receivers must read it with
     * getLongExtra, and the VIP and temporary-guest values are stored as booleans.
     */
    public static Intent GetLoginResultIntent(final long aId,
                                              final String aUsername,
                                              final String aFullname,
                                              final String aMgToken,
                                              final boolean aVip,
                                              final boolean aIsTemporaryGuest) {
        final Intent oDataIntent = new Intent();
        oDataIntent.putExtra(KMgMemberId, aId);
        oDataIntent.putExtra(KMgMemberUsername, aUsername);
        oDataIntent.putExtra(KMgMemberFullname, aFullname);
        oDataIntent.putExtra(KMgMemberMgToken, aMgToken);
        oDataIntent.putExtra(KMgMemberVip, aVip);
        oDataIntent.putExtra(KMgMemberTemporaryGuest, aIsTemporaryGuest);
        return oDataIntent;
    }

    /**
     * Copies the same six fields from aMember; a null aMember throws NullPointerException at the
     * first getter call.
     */
    public static Intent GetLoginResultIntent(final SMember aMember) {
        final Intent oDataIntent = new Intent();
        oDataIntent.putExtra(KMgMemberId, aMember.getId());
        oDataIntent.putExtra(KMgMemberUsername, aMember.getUsername());
        oDataIntent.putExtra(KMgMemberFullname, aMember.getFullname());
        oDataIntent.putExtra(KMgMemberMgToken, aMember.getToken());
        oDataIntent.putExtra(KMgMemberVip, aMember.getIsVip());
        oDataIntent.putExtra(KMgMemberTemporaryGuest, aMember.getIsTemporaryGuest());
        return oDataIntent;
    }

    public static Intent GetServerSelectionResultIntent(final SGameServer aServer) {
        final Intent oDataIntent = new Intent();
        // The server is stored as one object extra, not field by field as the member is.
        oDataIntent.putExtra(KMgServerSelected, aServer);
        return oDataIntent;
    }
}
