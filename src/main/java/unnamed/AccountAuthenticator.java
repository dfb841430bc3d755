/*
 * Gives the account manager its answers for this account type. addAccount creates no account
 * itself: it returns a bundle holding an explicit intent for MainActivity, with the caller's
 * response object carried inside that intent. Each other request throws
 * UnsupportedOperationException, so those calls reach no code that uses the stored context.
 */
package unnamed;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.mimetec.stalkertv.MainActivity;

/**
 * Answers the account manager for the app's account type. Adding an account opens the launcher,
 * which signs in with the portal settings; the portal's tokens stay with the app, so the other
 * requests are not supported.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {
    /**
     * Kept only so addAccount can build an intent aimed at this app's activity.
     */
    private final Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(context, MainActivity.class);
        // The response travels in the intent under the account manager's own key, so the started
        // activity can find it and reply to the waiting caller.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // A result holding KEY_INTENT asks the account manager to start that intent rather than
        // treat the bundle as a finished account.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Throws instead of returning a bundle, so a caller gets an error here and in every
        // request below.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        throw new UnsupportedOperationException();
    }
}
