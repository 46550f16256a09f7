/*
 * Declares the backend HTTP endpoints for alerts, deals, login and accounts, search, stores,
 * categories, comments and push registration as a Retrofit 1 interface whose implementation
 * Retrofit generates. Each method returns the raw Response and is synchronous, so it runs on and
 * blocks the caller's thread, and the caller must parse the body. @Path values fill URL
 * placeholders, @Query values go in the query string, and @Field values become a form body on
 * @FormUrlEncoded methods. Retrofit 1 skips a query parameter whose value is null, so nullable
 * boxed arguments work as optional filters.
 */
package com.sellano.bensbargains.communication;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.EncodedQuery;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit API endpoints
 */
public interface ApiService {


    @POST("/alerts/")
    Response createAlert(@Query("keyword") String keyword, @Query("name") String name,
                         @Query("price_start_range") Long price_start_range, @Query("price_end_range") Long price_end_range,
                         @Query("notify_type") String notify_type, @Query("allow_push_notify") Boolean allow_push_notify,
                         @Query("deal_id") Long deal_id, @Body Object object);

    /**
     * Same endpoint, but the caller passes all fields as a map sent as the body instead of as
     * query parameters.
     */
    @POST("/alerts/")
    Response createAlert(@Body Map<String, String> object);

    /**
     * The alert to update is chosen by the id query parameter, not by a path segment.
     */
    @PUT("/alerts/")
    Response updateAlert(@Query("id") Long id, @Query("keyword") String keyword, @Query("name") String name,
                         @Query("price_start_range") Long price_start_range,
                         @Query("price_end_range") Long price_end_range,
                         @Query("notify_type") String notify_type, @Query("allow_push_notify") Boolean allow_push_notify,
                         @Body Object object);

    /**
     * Shares the /alerts path with getAllAlerts; the server tells them apart only by which query
     * parameters are sent.
     */
    @GET("/alerts")
    Response getAlert(@Query("id") Long id);

    /**
     * page and results_per_page are primitive ints, so both are always sent.
     */
    @GET("/alerts")
    Response getAllAlerts(@Query("page") int page, @Query("results_per_page") int results_per_page);

    /**
     * Form-encoded, so deal_id goes in the request body rather than the URL.
     */
    @FormUrlEncoded
    @POST("/deals/recent/")
    Response postRecentDeal(@Field("deal_id") Long dealId);

    /**
     * An array query parameter repeats its name once per element, as deal_ids=1&deal_ids=2.
     */
    @GET("/deals/recent")
    Response getRecentDeals(@Query("deal_ids") String[] dealIds);

    @GET("/user/share_track")
    Response shareCount(@Query("user_id") Long user_id);

    /**
     * login with Facebook Auth
     */

    @POST("/login/facebook")
    Response loginWithFacebook(@Query("fb_token") String token, @Query("fb_client_id") String fb_client_id, @Body Object object);

    /**
     * login with Google Auth
     */
    @POST("/login/facebook")
    Response loginWithGoogle(@Body Object object);

    /**
     * The username and stay_login flag go in the URL, while only the password travels in the form
     * body.
     */
    @FormUrlEncoded
    @POST("/login")
    Response login(@Query("username") String username, @Field("password") String password, @Query("stay_login") Boolean stay_login);

    @POST("/logout")
    Response logout(@Body Object object);



    @FormUrlEncoded
    @PUT("/user")
    Response changePassword(@Field("old_password") String old_password, @Field("new_password") String new_password);


    /**
     * Get user profile
     */
    @GET("/user")
    Response getProfile();

    /**
     * user recently viewed
     */
    @GET("/recentlyViewed")
    Response recentlyViewed(@Query("page") Integer page, @Query("results_per_page") Integer results_per_page);

    /**
     * As with login, the password is the only value sent in the form body; username, email and the
     * offers flag go in the query string.
     */
    @FormUrlEncoded
    @POST("/user")
    Response register(@Query("username") String username, @Field("password") String password, @Query("email") String email, @Query("deal_offers_email") Boolean deal_offers_email);

    /**
     * Search for deals and stores list
     */
    @GET("/search/deals")
    Response search(@EncodedQuery("keyword") String keyword, @Query("is_favorite") Boolean is_favorite,
                    @Query("is_recently_viewed") Boolean is_recently_viewed, @Query("include_expired") Boolean include_expired,
                    @Query("price_start_range") Integer price_start_range, @Query("price_end_range") Integer price_end_range,
                    @Query("sort") String sort, @Query("page") Integer page, @Query("results_per_page") Integer results_per_page,
                    @Query("categories[]") String[] categories, @Query("stores[]") String[] stores,
                    @Query("user_search") Boolean user_search, @EncodedQuery("search_title") String search_title,
                    @Query("search_type") String search_type, @Query("search_id") long search_id);

    @GET("/search/categories_stores")
    Response searchStoresAndCategories(@Query("keyword") String keyword);

    @GET("/search/recent")
    Response searchUserRecent();

    /**
     * Register API
     */
    @FormUrlEncoded
    @POST("/registerUserDevice/")
    Response postRegisterUserDevice(@Field("userId") Long userId, @Field("token") String token);

    /**
     * Store API
     */
    @GET("/stores/{store_id}/")
    Response getStore(@Path("store_id") Long store_id, @Query("page") int page);

    @GET("/stores")
    Response getAllStores();

    /**
     * Deal API
     */

    @GET("/deals/{deal_id}")
    Response getDeal(@Path("deal_id") Long deal_id);

    /**
     * deal_id fills the path segment, so it must be non-null.
     */
    @GET("/deals/{deal_id}/price_history")
    Response getDealHistory(@Path("deal_id") Long deal_id);

    @POST("/forgotpassword")
    Response forgotPassword(@Query("email") String email, @Body Object object);

    /**
     * Alert API
     */

    @DELETE("/alerts/")
    Response deleteAlert(@Query("id") Long id);

    /**
     * Categories API
     */
    @GET("/categories")
    Response getCategories();

    @GET("/categories/all")
    Response getAllCategories();

    /**
     * The category id is a primitive long, so a value is always placed in the path.
     */
    @GET("/categories/{id}/subcategories")
    Response getAllSubCategories(@Path("id") long category_id);

    /**
     * Comments API
     */
    @GET("/comments")
    Response getComments(@Query("deal_id") long deal_id, @Query("offset") int offset, @Query("page") int page, @Query("results_per_page") int resultsPerPage);

    @POST("/comments/")
    Response addComment(@Query("deal_id") Long deal_id, @Query("message") String message, @Body Object object);

    /**
     * The comment id sits in the path; the body carries whatever object the caller passes.
     */
    @PUT("/comments/{comment_id}/voteup")
    Response voteUp(@Path("comment_id") long comment_id, @Body Object object);

    @PUT("/comments/{comment_id}/votedown")
    Response voteDown(@Path("comment_id") long comment_id, @Body Object object);

    @PUT("/comments/{comment_id}/unvote")
    Response unvote(@Path("comment_id") long comment_id, @Body Object object);

    /**
     * Both user id and device token go in the query string, as DELETE sends no body here.
     */
    @DELETE("/pns/")
    Response deletePushNotification(@Query("userId") Long userId, @Query("token") String token);
}
