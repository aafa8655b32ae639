/*
 * Loads the item, settings-item and theme lists for the library, each on the io scheduler, and
 * reports each outcome through LoadConfigurationInterfaces. Every stream setter stores its stream
 * and starts its load at once, so the directories should be set before the streams for the parser
 * to see them. Items and themes are parsed from their streams while a first-config flag in shared
 * preferences is true, which is its default. Once a successful item parse has cleared that flag,
 * they are read from DatabaseHelper instead. Each success replaces the held list that the getters
 * return; before that, the getters return the constructor's empty lists, or null for settings
 * items.
 */
package com.telmera.foliolibrary.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.telmera.foliolibrary.manager.DatabaseHelper;
import com.telmera.foliolibrary.utils.ConfigUtils;
import com.telmera.foliolibrary.utils.FolioConstant;
import com.telmera.utils.LogUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.InputStream;
import java.util.ArrayList;

public class FolioConfiguration extends AbstractFolioConfiguration {
    private static final String TAG = FolioConfiguration.class.getSimpleName();

    private Context mContext;
    private CompositeDisposable mCompositeDisposable;

    private LoadConfigurationInterfaces configurationInterfaces;

    private ArrayList<Object> mFolioItems;
    private ArrayList<Object> mFolioSettingsItems;
    private ArrayList<Object> mFolioThemes;

    private String mThemesDir;
    private String mFontDir;

    private InputStream mInputStreamItems;
    private InputStream mInputStreamSetting;
    private InputStream mInputStreamTheme;

    private DatabaseHelper mDatabaseHelper;

    /**
     * Each load's doOnError has already called its error callback; this ends the load there.
     */
    private final Consumer<Throwable> mOnError = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable throwable) throws Exception {
        }
    };

    public FolioConfiguration(Context context, LoadConfigurationInterfaces callback) {
        mContext = context;
        mCompositeDisposable = new CompositeDisposable();
        mFolioItems = new ArrayList<>();
        mFolioThemes = new ArrayList<>();

        this.configurationInterfaces = callback;
        mDatabaseHelper = new DatabaseHelper(context);
    }

    private Observable<ArrayList<Object>> getParseFolioItemsObservable(InputStream is) {
        return getParseObservable(is, FolioConstant.FOLIO_ITEMS);
    }

    private Observable<ArrayList<Object>> getParseFolioSettingsItemsObservable(InputStream is) {
        return getParseObservable(is, FolioConstant.FOLIO_SETTINGS_ITEMS);
    }

    private Observable<ArrayList<Object>> getParseFolioThemeObservable(InputStream is) {
        return getParseObservable(is, FolioConstant.FOLIO_THEME);
    }

    private Observable<ArrayList<Object>> getThemeFromDBObservable(){
        return getThemeDBObservable();
    }

    /**
     * A null stream is filtered out, so the load completes without emitting and neither a success
     * nor an error callback fires. On a parse error, doOnError picks the error callback by type,
     * and the error then ends in mOnError.
     */
    private Observable<ArrayList<Object>> getParseObservable(final InputStream is, final int type) {
        return Observable.just(0)
                .observeOn(Schedulers.io())
                .filter(new Predicate<Integer>() {
                    @Override
                    public boolean test(Integer integer) throws Exception {
                        return is != null;
                    }
                })
                .map(new Function<Integer, ArrayList<Object>>() {
                    @Override
                    public ArrayList<Object> apply(Integer integer) throws Exception {
                        // The directory fields are read here, on the io thread, at the moment the
                        // parse actually runs.
                        return ConfigUtils.parseConfigFile(mContext, is, mFontDir, mThemesDir, "item", type);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        if (configurationInterfaces != null) {
                            if (type == FolioConstant.FOLIO_ITEMS) {
                                configurationInterfaces.onLoadItemError();
                            }

                            if (type == FolioConstant.FOLIO_SETTINGS_ITEMS) {
                                configurationInterfaces.onLoadSettingsItemError();
                            }

                            if (type == FolioConstant.FOLIO_THEME) {
                                configurationInterfaces.onLoadThemeError();
                            }
                        }

                    }
                });
    }

    /**
     * Same shape as the parse path, but items are read from the database, so there is no
     * null-stream filter.
     */
    private Observable<ArrayList<Object>> getItemsDBObservable(){
        return Observable.just(0)
                .observeOn(Schedulers.io())
                .map(new Function<Integer, ArrayList<Object>>() {
                    @Override
                    public ArrayList<Object> apply(Integer integer) throws Exception {
                        return mDatabaseHelper.getFolioItems(mContext);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        if (configurationInterfaces != null) {
                            configurationInterfaces.onLoadItemError();
                        }
                    }
                });
    }

    private void loadFolioItems() {

        LogUtil.d(TAG, "loadFolioItems");

        Disposable disposable = getParseFolioItemsObservable(mInputStreamItems)
                .subscribe(new Consumer<ArrayList<Object>>() {
                    @Override
                    public void accept(ArrayList<Object> folioItems) throws Exception {
                        // Success consumers run on the io thread rather than the main thread, so
                        // the callbacks below reach callers off the main thread.
                        mFolioItems = folioItems;

                        // Clearing the flag is what switches later setFolioItemStream and
                        // setFolioThemeStream calls to the database. This includes a theme stream
                        // that is set after this item parse finishes.
                        updateFirstConfig(false);

                        if (configurationInterfaces != null) {
                            configurationInterfaces.onLoadItemSuccess();
                        }
                    }
                }, mOnError);
        mCompositeDisposable.add(disposable);
    }

    private void loadFolioItemsFromDB(){

        LogUtil.d(TAG, "loadFolioItemsFromDB");

        Disposable disposable = getItemsDBObservable()
                .subscribe(new Consumer<ArrayList<Object>>() {
                    @Override
                    public void accept(ArrayList<Object> folioItems) throws Exception {
                        // The database path leaves the first-config flag as it is.
                        mFolioItems = folioItems;

                        if (configurationInterfaces != null) {
                            configurationInterfaces.onLoadItemSuccess();
                        }
                    }
                }, mOnError);
        mCompositeDisposable.add(disposable);
    }

    private void loadSettingsItems() {

        // Settings items are always parsed from the stream, whatever the first-config flag says.
        Disposable disposable = getParseFolioSettingsItemsObservable(mInputStreamSetting)
                .subscribe(new Consumer<ArrayList<Object>>() {
                    @Override
                    public void accept(ArrayList<Object> folioSettingsItems) throws Exception {
                        mFolioSettingsItems = folioSettingsItems;

                        if (configurationInterfaces != null) {
                            configurationInterfaces.onLoadSettingsItemSuccess();
                        }
                    }
                }, mOnError);
        mCompositeDisposable.add(disposable);
    }

    private Observable<ArrayList<Object>> getThemeDBObservable(){
        return Observable.just(0)
                .observeOn(Schedulers.io())
                .map(new Function<Integer, ArrayList<Object>>() {
                    @Override
                    public ArrayList<Object> apply(Integer integer) throws Exception {
                        return mDatabaseHelper.getFolioThemes(mContext);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        if (configurationInterfaces != null){
                            configurationInterfaces.onLoadThemeError();
                        }
                    }
                });
    }

    private void loadThemes() {

        Disposable disposable = getParseFolioThemeObservable(mInputStreamTheme)
                .subscribe(new Consumer<ArrayList<Object>>() {
                    @Override
                    public void accept(ArrayList<Object> folioThemes) throws Exception {
                        mFolioThemes = folioThemes;

                        if (configurationInterfaces != null) {
                            configurationInterfaces.onLoadThemeSuccess();
                        }
                    }
                }, mOnError);
        mCompositeDisposable.add(disposable);
    }

    private void loadThemesFromDB(){

        Disposable disposable = getThemeFromDBObservable()
                .subscribe(new Consumer<ArrayList<Object>>() {
                    @Override
                    public void accept(ArrayList<Object> folioThemes) throws Exception {
                        mFolioThemes = folioThemes;

                        if (configurationInterfaces != null) {
                            configurationInterfaces.onLoadThemeSuccess();
                        }
                    }
                }, mOnError);
        mCompositeDisposable.add(disposable);
    }


    private boolean isFirstConfig(){
        // The flag defaults to true, so when no value is stored, items and themes are parsed from
        // their streams.
        SharedPreferences settings = mContext.getSharedPreferences("folio_data", Context.MODE_PRIVATE);
        return settings.getBoolean("folio_config_v", true);
    }

    public void updateFirstConfig(boolean isFirst){
        SharedPreferences entry = mContext.getSharedPreferences("folio_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = entry.edit();
        editor.putBoolean("folio_config_v", isFirst);
        // commit writes synchronously; here it runs on the io thread of the item load.
        editor.commit();
    }

    @Override
    public void setThemeDir(String themesDir) {
        mThemesDir = themesDir;
    }

    @Override
    public void setFontDir(String fontsDir) {
        mFontDir = fontsDir;
    }

    @Override
    public void setFolioItemStream(InputStream inputStreamFolioItems) {
        mInputStreamItems = inputStreamFolioItems;
        // The flag is read when this setter is called, not when the load runs.
        if (isFirstConfig()){
            loadFolioItems();
        }else {
            loadFolioItemsFromDB();
        }
    }

    @Override
    public void setFolioSettingItemStream(InputStream inputStreamSetting) {
        mInputStreamSetting = inputStreamSetting;
        loadSettingsItems();
    }

    @Override
    public void setFolioThemeStream(InputStream inputStreamTheme) {
        mInputStreamTheme = inputStreamTheme;
        // The flag is checked separately from the item setter. If the item parse has already
        // cleared it, themes come from the database even on the first run.
        if (isFirstConfig()){
            loadThemes();
        }else {
            loadThemesFromDB();
        }
    }

    @Override
    public ArrayList<Object> getFolioItems() {
        return mFolioItems;
    }

    @Override
    public ArrayList<Object> getFolioSettingsItems() {
        return mFolioSettingsItems;
    }

    @Override
    public ArrayList<Object> getThemes() {
        return mFolioThemes;
    }
}
