/*
 * Routes fetch and upload results from service threads to at most one registered observer of each
 * kind, held in static fields. Registering replaces the previous observer, and unregist clears
 * both. With none registered, results are dropped while the fetched data stays in ContentsManager.
 */
package jp.co.vellato.android.funpicty.service;

import com.parse.ParseException;

public class ServiceHandler {
    enum HandlerType {
        Popular,Newest , Apps, MyPost , MyFavor , Category , UploadImage , Messages
    }
    private static FetchServiceObserver sObserver;
    private static UploadServiceObserver sUploadObserver;
    public ServiceHandler() {

    }

    public static void regist(FetchServiceObserver obj) {
        sObserver = obj;
    }

    public static void regist(UploadServiceObserver obj) {
        sUploadObserver = obj;
    }

    public static void unregist() {
        sObserver = null;
        sUploadObserver = null;
    }



    /**
     * Maps each request kind to its observer method. UploadImage has no case here and reaches the
     * default branch, because upload results go through completeUploadData instead.
     */
    static void completeFetchData(ParseException ex , HandlerType type ) {
        if(sObserver != null) {
            switch(type) {
                case Apps:
                    sObserver.completeFetchAppList(ex);
                    break;
                case MyPost:
                    sObserver.completeFetchMyPost(ex);
                    break;
                case Newest:
                    sObserver.completeFetchNewest(ex);
                    break;
                case Popular:
                    sObserver.completeFetchPopular(ex);
                    break;
                case MyFavor:
                    sObserver.completeFetchMyFavor(ex);
                    break;
                case Category:
                    sObserver.completeFetchCategory(ex);
                    break;
                case Messages:
                    sObserver.complteFetchMessages(ex);
                    break;
                default:
                    assert(false);
                    break;
            }

        }
    }

    /**
     * The request type is forwarded unchanged to the upload observer.
     */
    static void completeUploadData(ParseException ex , int requestType) {
        if(sUploadObserver != null) {
            sUploadObserver.completeUpload(ex, requestType);
        }
    }

}
