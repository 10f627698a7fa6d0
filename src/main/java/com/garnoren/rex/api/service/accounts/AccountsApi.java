package com.garnoren.rex.api.service.accounts;

import com.garnoren.rex.api.call.ApiCall;
import com.garnoren.rex.api.models.account.Account;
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

import retrofit2.b.a_2;
import retrofit2.b.f;
import retrofit2.b.g;
import retrofit2.b.i;
import retrofit2.b.n;
import retrofit2.b.o;
import retrofit2.b.p;
import retrofit2.b.s;
import retrofit2.b.t;

/**
 * Paths are relative to the base URI in ApiClient, so none starts with a slash; a leading slash
 * would drop the api/ segment.
 */
public interface AccountsApi {
    @o(a = "v1/accounts/login")
    ApiCall<AuthToken> login(@a_2 LoginRequest loginRequest);

    @o(a = "v1/accounts/signup")
    ApiCall<Void> signUp(@a_2 SignUpRequest signUpRequest);

    @o(a = "v1/accounts/verify_password")
    ApiCall<Void> verifyPassword(@a_2 PasswordUpdate passwordUpdate);

    @p(a = "v1/accounts/email")
    ApiCall<Void> updateEmail(@a_2 EmailUpdate emailUpdate);

    @p(a = "v1/accounts/bio")
    ApiCall<Void> updateBio(@a_2 BioUpdate bioUpdate);

    @p(a = "v1/accounts/name")
    ApiCall<Void> updateName(@a_2 NameUpdate nameUpdate);

    @o(a = "v1/accounts/logout")
    ApiCall<Void> logout();

    @o(a = "v1/accounts/reissue/token")
    ApiCall<AuthToken> reissueToken(@t(a = "irt") boolean isRefreshToken, @i(a = "Authorization") String token);

    /**
     * v1/accounts/sentireid is shared with deleteSentireId. The two differ only by annotation and
     * by sending a body versus an id value.
     */
    @p(a = "v1/accounts/sentireid")
    ApiCall<Void> updateSentireId(@a_2 UserIdRequest userIdRequest);

    @g(a = "v1/accounts/sentireid")
    ApiCall<Void> deleteSentireId(@t(a = "id") String id);

    @o(a = "v1/accounts/forgot_password")
    ApiCall<Void> forgotPassword(@a_2 EmailChange emailChange);

    @n(a = "v1/accounts/password")
    ApiCall<Void> updatePassword(@a_2 PasswordChange passwordChange);

    /**
     * Shares its path with updateEmail and differs only by annotation and argument.
     */
    @g(a = "v1/accounts/email")
    ApiCall<Void> deleteEmail(@t(a = "email") String email);

    @f(a = "v1/accounts/info")
    ApiCall<Account> getAccountInfo();

    /**
     * {id} is filled from the id argument. Passing the text "info" would produce the same path as
     * getAccountInfo.
     */
    @f(a = "v1/accounts/{id}")
    ApiCall<Account> getAccountById(@s(a = "id") String id);
}
