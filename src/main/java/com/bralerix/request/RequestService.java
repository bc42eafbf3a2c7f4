/*
 * Declares the server's endpoints for Retrofit; each relative path is resolved against the base
 * URL of the Retrofit instance that creates the service, and bodies go through
 * LoganSquareConverterFactory. Reads use GET with query or path parameters, several POST calls
 * send form fields, feedback sends a prebuilt body and shortenUrl a map written as JSON. Retrofit
 * leaves out a query, form field or header whose argument is null, while an int argument is always
 * sent as its decimal text.
 */
package com.bralerix.request;

import com.bralerix.model.Empty;
import com.bralerix.model.ShortUrl;
import com.bralerix.model.Sticker2;
import com.bralerix.model.app.AppConfig;
import com.bralerix.model.app.DictDownloadData;
import com.bralerix.model.app.DomainIcon;
import com.bralerix.model.app.Emoji;
import com.bralerix.model.app.EmojiList;
import com.bralerix.model.app.LayoutList;
import com.bralerix.model.app.NewsList;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.app.Sound;
import com.bralerix.model.app.SoundList;
import com.bralerix.model.app.StickerList;
import com.bralerix.model.app.Theme;
import com.bralerix.model.app.ThemeList;
import com.bralerix.model.app.UpdateTipList;
import com.bralerix.model.app.WordFile;
import com.bralerix.model.keyboard.GifSticker;
import com.bralerix.model.keyboard.OnlineStickerObject;
import com.bralerix.model.keyboard.SupportAppItem;
import com.bralerix.model.keyboard.amazon.SearchDataWithTag;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.model.keyboard.gif.GifTag;
import com.bralerix.model.keyboard.sticker.StickerCategory;
import com.bralerix.open.model.OpAppList;
import com.bralerix.open.model.OpPushItem;

import java.util.Map;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The content and report API of the app's server. Every answer but the feedback, the short link
 * and the plain page comes in a ResultData envelope.
 */
public interface RequestService {

    /**
     * The paths carry no leading slash, so they are appended to the base URL's own path; with a
     * base ending in "/api/" this one requests "/api/hotwords/file".
     */
    @GET("hotwords/file")
    Call<ResultData<WordFile>> getHotWordFile();

    /**
     * Retrofit URL-encodes the query value, so a full address with its own ? and & reaches the
     * server as one parameter.
     */
    @GET("domains/icon")
    Call<ResultData<DomainIcon>> getDomainIcon(@Query("url") String url);

    @GET("update-tips")
    Call<ResultData<UpdateTipList>> getUpdateTips();

    @GET("app-config")
    Call<ResultData<AppConfig>> getAppConfig();

    /**
     * The home page and the designer list share the LayoutList answer type.
     */
    @GET("home")
    Call<ResultData<LayoutList>> fetchHomeLayout();

    @GET("news")
    Call<ResultData<NewsList>> fetchNewsList();

    @GET("designers")
    Call<ResultData<LayoutList>> fetchDesigners();

    /** The themes a designer made. */
    @GET("designers/{key}")
    Call<ResultData<ThemeList>> fetchDesignerThemes(@Path("key") String key);

    /** The online emoji styles. */
    @GET("emojis")
    Call<ResultData<EmojiList>> fetchEmojiList();

    /**
     * A path value is URL-encoded, so a key containing a slash still fills one path segment
     * instead of adding another.
     */
    @GET("emojis/{key}")
    Call<ResultData<Emoji>> fetchEmoji(@Path("key") String key);

    @GET("themes/{key}")
    Call<ResultData<Theme>> getTheme(@Path("key") String key);

    /** One page (counted from 0) of the themes of a category. */
    @GET("themes")
    Call<ResultData<ThemeList>> fetchCategoryThemes(@Query("category") String category, @Query("page") int page,
            @Query("size") int size);

    @GET("sounds")
    Call<ResultData<SoundList>> fetchSoundList();

    @GET("sounds/{key}")
    Call<ResultData<Sound>> getSoundDetail(@Path("key") String key);

    @GET("stickers/{key}")
    Call<ResultData<StickerList>> getStickerList(@Path("key") String key);

    /**
     * Sticker groups for the recommendation view; excludeKeys is a comma separated list of group
     * keys the user already has.
     */
    @GET("sticker-groups")
    Call<ResultData<Sticker2.Stickers>> getStickers(@Query("exclude") String excludeKeys);

    @GET("sticker-groups/{key}")
    Call<ResultData<Sticker2.StickerGroup>> getStickerGroup(@Path("key") String key);

    /**
     * The same endpoint as fetchStickerCategoriesForPackage; passing a null package there leaves
     * that parameter out and gives the same request as this method.
     */
    @GET("sticker-categories")
    Call<ResultData<StickerCategory.CategoriesList>> fetchStickerCategories(@Query("host") String host,
            @Query("locale") String locale);

    @GET("sticker-categories")
    Call<ResultData<StickerCategory.CategoriesList>> fetchStickerCategoriesForPackage(@Query("host") String host,
            @Query("locale") String locale, @Query("package") String packageName);

    /**
     * The caller chooses the Cache-Control header per call; a null value leaves the header out.
     */
    @GET("support-apps")
    Call<ResultData<SupportAppItem.Items>> fetchSupportApps(@Header("Cache-Control") String cacheControl);

    /**
     * Online stickers whose tags match name. mode is "search" for a typed query and "base" for the
     * recommendations; seed orders the results.
     */
    @GET("online-stickers")
    Call<ResultData<OnlineStickerObject.Stickers>> queryStickers(@Query("q") String name,
            @Query("lang") String lang, @Query("seed") int seed, @Query("mode") String mode);

    /**
     * The form body is sent as application/x-www-form-urlencoded with each field encoded; time
     * goes as the caller's string and index as decimal text.
     */
    @FormUrlEncoded
    @POST("online-stickers/report")
    Call<ResultData<Empty>> reportStickerEvent(@Field("id") String id, @Field("package") String packageName,
            @Field("lang") String lang, @Field("index") int index, @Field("query") String query,
            @Field("source") String source, @Field("time") String time);

    @GET("gif-tags")
    Call<ResultData<GifTag.GifTagList>> fetchGifTags();

    /** One page (counted from 1) of the GIFs of a tag. */
    @GET("gifs")
    Call<ResultData<Gif.GifList>> fetchGifs(@Query("tag") String tag, @Query("page") int page,
            @Query("size") int size);

    /**
     * A null tag or source_id is left out of the form rather than sent as an empty value.
     */
    @FormUrlEncoded
    @POST("gifs/report")
    Call<ResultData<Empty>> sendGifReport(@Field("source_id") String sourceId, @Field("package") String packageName,
            @Field("lang") String lang, @Field("index") int index, @Field("tag") String tag);

    @GET("dango/stickers")
    Call<ResultData<GifSticker>> fetchGifSticker(@Query("sentence") String sentence, @Query("lang") String lang,
            @Query("count") int count, @Query("source") String source, @Query("text") String text);

    /**
     * The six int parameters are always sent, so only locale or local_locale can drop out of the
     * query when null.
     */
    @GET("dictionaries/check")
    Call<ResultData<DictDownloadData>> checkDictUpdate(@Query("locale") String locale,
            @Query("local_locale") String localLocale, @Query("version") int version,
            @Query("engine") int engineType, @Query("mapped_engine") int mappedEngineType,
            @Query("dict_type") int dictType, @Query("ab_test") int abTest, @Query("local_ab_test") int localAbTest);

    /**
     * A null token leaves only app_version and manufacturer in the form.
     */
    @FormUrlEncoded
    @POST("users/info")
    Call<ResultData<Empty>> updateUserInfo(@Field("app_version") String appVersion,
            @Field("manufacturer") String manufacturer, @Field("token") String token);

    @FormUrlEncoded
    @POST("push/token")
    Call<ResultData<Empty>> updateFcmToken(@Field("token") String token);

    /**
     * The RequestBody is sent as given with its own media type, and the answer is a bare Empty
     * with no ResultData envelope.
     */
    @POST("feedback")
    Call<Empty> sendFeedback(@Body RequestBody feedback);

    @GET("search/tags")
    Call<ResultData<SearchDataWithTag>> searchWithTag(@Query("q") String query, @Query("version") int version,
            @Query("package") String packageName);

    @GET("open/apps")
    Call<ResultData<OpAppList>> getAppList(@Query("page") int page);

    /**
     * appsJson is a JSON array of {id, shownLastId}; the answer holds the newer push items.
     */
    @FormUrlEncoded
    @POST("open/push-items")
    Call<ResultData<OpPushItem.PushItemList>> getPushItems(@Field("apps") String appsJson);

    /**
     * params goes through the converter's Map branch and is written as a flat JSON object with
     * string values; key stays in the query string, and ShortUrl arrives without an envelope.
     */
    @POST("url")
    Call<ShortUrl> shortenUrl(@Query("key") String key, @Body Map<String, String> params);

    /**
     * A plain GET of any address; the page comes back as text.
     */
    @GET
    Call<String> get(@Url String url);
}
