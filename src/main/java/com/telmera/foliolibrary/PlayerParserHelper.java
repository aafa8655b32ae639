/*
 * Loads the package names of allowed media apps from an XML asset and tests media sessions against
 * them. initWhiteListApp parses the asset on the io scheduler and replaces the held list once
 * parsing finishes; until then, isAllowedApp sees the starting empty list and returns false. A
 * failed parse is printed and yields the names read before the failure, possibly none. One
 * instance, created on the first getInstance call, holds the list.
 */
package com.telmera.foliolibrary;

import android.content.Context;
import android.media.session.MediaController;

import com.telmera.foliolibrary.manager.tracking.TrackingBridge;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PlayerParserHelper {

    private static PlayerParserHelper mInstance;
    private ArrayList<String> mWhiteListedApps = new ArrayList<>();

    public static PlayerParserHelper getInstance() {
        if (mInstance == null) {
            mInstance = new PlayerParserHelper();
        }
        return mInstance;
    }

    /**
     * Each element named tagName contributes the value of its first attribute as the DOM returns
     * it: an app element whose first attribute is package="x" adds "x". An element with no
     * attributes makes item(0) null; the resulting exception is caught, and names added before it
     * remain. The given list is filled and returned.
     */
    private static ArrayList<String> parseWhiteListXml(InputStream is, String tagName, ArrayList<String> applist) {
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(is);
            doc.getDocumentElement().normalize();
            NodeList elementList = doc.getElementsByTagName(tagName);
            for (int i = 0; i < elementList.getLength(); i++) {
                Node tagNode = elementList.item(i);
                applist.add(tagNode.getAttributes().item(0).getNodeValue());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return applist;
    }

    public ArrayList<String> getmWhiteListedApps() {
        return mWhiteListedApps;
    }

    public PlayerParserHelper setmWhiteListedApps(ArrayList<String> mWhiteListedApps) {
        this.mWhiteListedApps = mWhiteListedApps;
        return this;
    }

    public void initWhiteListApp(CompositeDisposable compositeDisposable, final Context context){
        compositeDisposable.add(getWhiteListObservable(context)
                .subscribe(new Consumer<ArrayList<String>>() {
                    @Override
                    public void accept(ArrayList<String> whiteListedApps) throws Exception {
                        setmWhiteListedApps(whiteListedApps);
                    }
                }));
    }

    private Observable<ArrayList<String>> getWhiteListObservable(final Context context) {
        // The emitted 0 is ignored. observeOn moves the parse in map onto an io thread, where the
        // subscriber's callback then runs too.
        return Observable.just(0)
                .observeOn(Schedulers.io())
                .map(new Function<Integer, ArrayList<String>>() {
                    @Override
                    public ArrayList<String> apply(Integer integer) throws Exception {
                        return parseWhiteList(context);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        TrackingBridge.getInstance().logException(new Exception(throwable));
                    }
                });
    }

    private ArrayList<String> parseWhiteList(Context context) {
        InputStream is;
        ArrayList<String> whiteAppList = new ArrayList<>();
        try{
            is = context.getAssets().open("whitelist_music_apps.xml");
            parseWhiteListXml(is, "app", whiteAppList);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return whiteAppList;
    }

    public boolean isAllowedApp(MediaController mediaController) {
        ArrayList<String> allowedApps = PlayerParserHelper.getInstance().getmWhiteListedApps();
        if (allowedApps != null && !allowedApps.isEmpty()
                && mediaController != null
                && mediaController.getPackageName() != null) {
            // The session's package name must match an entry exactly.
            return allowedApps.contains(mediaController.getPackageName());
        }else {
            return false;
        }
    }
}
