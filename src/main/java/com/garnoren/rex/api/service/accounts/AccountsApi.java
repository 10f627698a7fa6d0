package com.garnoren.rex.api.service.accounts;

import com.garnoren.rex.api.call.ApiCall;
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

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HEAD;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Paths are relative to the base URI in ApiClient, so none starts with a slash; a leading slash
 * would drop the api/ segment.
 */
public interface AccountsApi {
    @POST("v1/accounts/login")
    ApiCall<AuthToken> login(@Body LoginRequest loginRequest);

    @POST("v1/accounts/signup")
    ApiCall<Void> signUp(@Body SignUpRequest signUpRequest);

    @POST("v1/accounts/verify_password")
    ApiCall<Void> verifyPassword(@Body PasswordUpdate passwordUpdate);

    @PUT("v1/accounts/email")
    ApiCall<Void> updateEmail(@Body EmailUpdate emailUpdate);

    @PUT("v1/accounts/bio")
    ApiCall<Void> updateBio(@Body BioUpdate bioUpdate);

    @PUT("v1/accounts/name")
    ApiCall<Void> updateName(@Body NameUpdate nameUpdate);

    @POST("v1/accounts/logout")
    ApiCall<Void> logout();

    @POST("v1/accounts/reissue/token")
    ApiCall<AuthToken> reissueToken(@Query("irt") boolean isRefreshToken, @Header("Authorization") String token);

    /**
     * v1/accounts/sentireid is shared with deleteSentireId. The two differ only by annotation and
     * by sending a body versus an id value.
     */
    @PUT("v1/accounts/sentireid")
    ApiCall<Void> updateSentireId(@Body UserIdRequest userIdRequest);

    @HEAD("v1/accounts/sentireid")
    ApiCall<Void> deleteSentireId(@Query("id") String id);

    @POST("v1/accounts/forgot_password")
    ApiCall<Void> forgotPassword(@Body EmailChange emailChange);

    @PATCH("v1/accounts/password")
    ApiCall<Void> updatePassword(@Body PasswordChange passwordChange);

    /**
     * Shares its path with updateEmail and differs only by annotation and argument.
     */
    @HEAD("v1/accounts/email")
    ApiCall<Void> deleteEmail(@Query("email") String email);

    @GET("v1/accounts/info")
    ApiCall<Account> getAccountInfo();

    /**
     * {id} is filled from the id argument. Passing the text "info" would produce the same path as
     * getAccountInfo.
     */
    @GET("v1/accounts/{id}")
    ApiCall<Account> getAccountById(@Path("id") String id);
}
