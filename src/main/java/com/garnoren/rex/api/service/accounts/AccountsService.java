package com.garnoren.rex.api.service.accounts;

import android.content.Context;

import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.call.ApiCallback;
import com.garnoren.rex.api.call.interceptor.HeaderInterceptor;
import com.garnoren.rex.api.entities.Account;
import com.garnoren.rex.api.models.session.AuthToken;
import com.garnoren.rex.api.models.session.LoginRequest;
import com.garnoren.rex.api.models.session.SignUpRequest;
import com.garnoren.rex.api.models.session.account.BioUpdate;
import com.garnoren.rex.api.models.session.account.EmailChange;
import com.garnoren.rex.api.models.session.account.EmailUpdate;
import com.garnoren.rex.api.models.session.account.NameUpdate;
import com.garnoren.rex.api.models.session.account.PasswordChange;
import com.garnoren.rex.api.models.session.account.PasswordUpdate;
import com.garnoren.rex.api.models.session.account.UserIdRequest;
import com.garnoren.rex.api.service.ApiClient;

/**
 * Static wrappers over AccountsApi. Each method builds a fresh client with the 15-second default
 * and creates the call. When a callback is given, the call is enqueued straight away. With a null
 * callback the call comes back unstarted, and the caller must run it.
 */
public class AccountsService extends ApiClient {
    /**
     * The AuthToken from the response is only handed to the callback; nothing here stores it.
     */
    public static ApiCall<AuthToken> login(final Context context,
                                           final LoginRequest loginRequest,
                                           final ApiCallback<AuthToken> callback) {
        // Nothing is cached between requests: each one creates its own client and AccountsApi
        // instance.
        final ApiCall<AuthToken> call = createRetrofit(context).create(AccountsApi.class).login(loginRequest);

        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    public static ApiCall<Void> signUp(final Context context,
                                       final SignUpRequest signUpRequest,
                                       final ApiCallback<Void> callback) {
        final ApiCall<Void> call = createRetrofit(context).create(AccountsApi.class).signUp(signUpRequest);

        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    /**
     * The Void result means the caller learns only whether the request succeeded; no body is read.
     */
    public static ApiCall<Void> verifyPassword(final Context context,
                                               final PasswordUpdate passwordUpdate,
                                               final ApiCallback<Void> callback) {
        final ApiCall<Void> call = createRetrofit(context).create(AccountsApi.class).verifyPassword(passwordUpdate);

        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    public static ApiCall<Void> updateEmail(final Context context,
                                            final EmailUpdate emailUpdate,
                                            final ApiCallback<Void> callback) {
        final ApiCall<Void> call = createRetrofit(context).create(AccountsApi.class).updateEmail(emailUpdate);

        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    public static ApiCall<Void> updateBio(final Context context,
                                          final BioUpdate bioUpdate,
                                          final ApiCallback<Void> callback) {
        final ApiCall<Void> call = createRetrofit(context).create(AccountsApi.class).updateBio(bioUpdate);

        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    public static ApiCall<Void> updateName(final Context context,
                                           final NameUpdate nameUpdate,
                                           final ApiCallback<Void> callback) {
        final ApiCall<Void> call = createRetrofit(context).create(AccountsApi.class).updateName(nameUpdate);

        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    /**
     * Takes no body or arguments, so the request itself carries nothing that names the account.
     */
    public static ApiCall<Void> logout(final Context context, final ApiCallback<Void> callback) {
        final ApiCall<Void> call = createRetrofit(context).create(AccountsApi.class).logout();

        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    /**
     * The token is passed through HeaderInterceptor.authorizationHeader and sent as the
     * Authorization value for this one request. isRefreshToken is sent under the name irt.
     */
    public static ApiCall<AuthToken> reissueToken(final Context context,
                                                  final String token,
                                                  final boolean isRefreshToken,
                                                  final ApiCallback<AuthToken> callback) {
        final ApiCall<AuthToken> call = createRetrofit(context)
                .create(AccountsApi.class)
                .reissueToken(isRefreshToken, HeaderInterceptor.authorizationHeader(token));

        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    public static ApiCall<Void> updateSentireId(final Context context,
                                                final UserIdRequest userIdRequest,
                                                final ApiCallback<Void> callback) {
        final ApiCall<Void> call = createRetrofit(context).create(AccountsApi.class).updateSentireId(userIdRequest);

        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    /**
     * id goes out unchanged under the name id. There is no check here for null or empty values.
     */
    public static ApiCall<Void> deleteSentireId(final Context context,
                                                final String id,
                                                final ApiCallback<Void> callback) {
        final ApiCall<Void> call = createRetrofit(context).create(AccountsApi.class).deleteSentireId(id);

        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    public static ApiCall<Void> forgotPassword(final Context context,
                                               final EmailChange emailChange,
                                               final ApiCallback<Void> callback) {
        final ApiCall<Void> call = createRetrofit(context).create(AccountsApi.class).forgotPassword(emailChange);

        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    public static ApiCall<Void> updatePassword(final Context context,
                                               final PasswordChange passwordChange,
                                               final ApiCallback<Void> callback) {
        final ApiCall<Void> call = createRetrofit(context).create(AccountsApi.class).updatePassword(passwordChange);

        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    /**
     * Works like deleteSentireId, with the address bound under the name email.
     */
    public static ApiCall<Void> deleteEmail(final Context context,
                                            final String email,
                                            final ApiCallback<Void> callback) {
        final ApiCall<Void> call = createRetrofit(context).create(AccountsApi.class).deleteEmail(email);

        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    /**
     * The long id is turned into text for the path: 42 becomes "42" and -5 becomes "-5". Being
     * numeric, it can never form v1/accounts/info, the path getAccountInfo uses.
     */
    public static ApiCall<Account> getAccountById(final Context context,
                                                  final long id,
                                                  final ApiCallback<Account> callback) {
        final ApiCall<Account> call = createRetrofit(context)
                .create(AccountsApi.class)
                .getAccountById(String.valueOf(id));

        if (callback != null) { call.enqueue(callback); }
        return call;
    }

    public static ApiCall<Account> getAccountInfo(final Context context,
                                                  final ApiCallback<Account> callback) {
        final ApiCall<Account> call = createRetrofit(context)
                .create(AccountsApi.class)
                .getAccountInfo();

        if (callback != null) { call.enqueue(callback); }
        return call;
    }
}
