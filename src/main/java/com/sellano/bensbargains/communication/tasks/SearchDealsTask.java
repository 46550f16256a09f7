/*
 * Runs a deal search in the background and parses the response into a Page of deals. A Search
 * object carries the filters, either given directly or assembled from loose arguments by the third
 * constructor, with the page number and page size held alongside it. Free-text fields are
 * URL-encoded before the call. Any failure, including a runtime exception, is recorded so that
 * onPostExecute reports it through loadError instead of delivering the empty page.
 */
package com.sellano.bensbargains.communication.tasks;

import com.sellano.bensbargains.communication.exceptions.ApiException;
import com.sellano.bensbargains.communication.parsers.DealParser;
import com.sellano.bensbargains.domain.Deal;
import com.sellano.bensbargains.domain.Page;
import com.sellano.bensbargains.domain.Search;
import com.sellano.bensbargains.utils.Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

public class SearchDealsTask extends BaseApiAsyncTask<Void, Void, Page<Deal>> {
    public static int ID = SearchDealsTask.class.getName().hashCode();

    private Search search;
    private int page;
    private int results;

    /**
     * The page size defaults to Constants.RESULTS_PER_PAGE; the four-argument constructor takes a
     * different size.
     */
    public SearchDealsTask(LoadingListener LoadingListener, Search search, int page) {
        super(LoadingListener,ID);
        this.page = page;
        this.search = search;
        this.results = Constants.RESULTS_PER_PAGE;
    }

    public SearchDealsTask(LoadingListener LoadingListener, Search search, int page, int results) {
        super(LoadingListener, ID);
        this.search = search;
        this.page = page;
        this.results = results;
    }

    /**
     * Unlike the other two constructors, this one passes the caller's id to the superclass instead
     * of the static ID, so the caller chooses the task id.
     */
    public SearchDealsTask(LoadingListener loadingListener, String keywords,
                           Boolean favorites, Boolean recent,
                           Boolean expiredDeals, Integer priceStart, Integer priceEnd,
                           String dealSort, int page, String[] categories,
                           String[] stores, int id) {
        super(loadingListener,id);
        search = new Search();
        search.setKeywordSearch(keywords);
        search.setIsFavorite(favorites);
        search.setIsRecentlyViewed(recent);
        search.setIncludeExpired(expiredDeals);
        search.setPriceRangeFrom(priceStart);
        search.setPriceRangeTo(priceEnd);
        search.setSort(dealSort);
        search.setCategories(categories);
        search.setStores(stores);
        this.page = page;
        this.results = Constants.RESULTS_PER_PAGE;
    }

    @Override
    protected Page<Deal> doInBackground(Void... params) {
        try {
            // URLEncoder turns a space into '+', so each '+' is swapped for %20; a literal plus is
            // already escaped as %2B, so only spaces change. Example: "usb cable" becomes
            // "usb+cable" and then "usb%20cable". A null keyword or title is passed on as null.
            return DealParser.parseDealsAsPage(this.service.search(search.getKeywordSearch() != null ? URLEncoder.encode(search.getKeywordSearch(), "UTF-8").replace("+","%20") : null,
                    search.getIsFavorite(),
                    search.getIsRecentlyViewed(), search.getIncludeExpired(),
                    search.getPriceRangeFrom(), search.getPriceRangeTo(), search.getSort(), page,
                    results, search.getCategories(), search.getStores(), search.isUserSearch(),
                    search.getSearchTitle() != null ? URLEncoder.encode(search.getSearchTitle(), "UTF-8").replace("+","%20") : null, search.getSearchType(), search.getSearchId()));
        } catch (ApiException e) {
            exception = e;
        } catch (RuntimeException e) {
            exception = e;
        } catch (JSONException e) {
            exception = e;
        } catch (UnsupportedEncodingException e) {
            exception = e;
        }
        return (new Page<Deal>());
    }

    @Override
    protected void onPostExecute(Page<Deal> result) {
        if (exception == null) {
            // Reports with the inherited taskId rather than the static ID.
            loadingListener.loadFinish(result, taskId);
        } else
            loadingListener.loadError(exception);
    }
}
