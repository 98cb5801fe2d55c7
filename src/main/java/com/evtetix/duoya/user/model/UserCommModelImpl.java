/*
 * Fetches a user's list data from the server by POST and hands each outcome to a
 * ModelCallBackForListView: refreshEnd for the refresh methods, loadMoreEnd for the load-more
 * methods. Every method builds its own HttpUtils and anonymous RequestCallBack, and the class has
 * no fields, so calls share nothing and may run in any order. Each success handler parses the
 * reply as JSON and pulls two nested paged blocks out of it. It reads the "content" array of each
 * block, appends the second list to the first, and then may turn the merged entries into
 * VideoEntity objects or plain image URL strings. A result carries code 1 on success, 21 when
 * parsing throws and 42 when the request itself fails.
 */
package com.evtetix.duoya.user.model;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evtetix.comm.mvp.bean.RequestResult;
import com.evtetix.comm.mvp.listener.ModelCallBackForListView;
import com.evtetix.duoya.constant.Url;
import com.evtetix.duoya.entity.SysCommunitySubject;
import com.evtetix.duoya.entity.SysSubjectReply;
import com.evtetix.duoya.entity.VideoEntity;
import com.evtetix.lib.util.CommStringUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * The methods come in refresh/load-more pairs. In each pair, both methods parse the reply the same
 * way and differ mainly in the callback they call and in whether they set pageCount.
 */
public class UserCommModelImpl implements UserCommModel {
    /**
     * Posts param to the list URL and reports SysCommunitySubject entries from the
     * "sysSubjectReplies" and "sysCommunitySubjects" blocks, along with a page count, through
     * refreshEnd.
     */
    @Override
    public void getUserTieZiRefreshListData(RequestParams param, final ModelCallBackForListView callBack) {
        // A new client is made on every call, so concurrent requests do not share connection state
        // held by this class.
        HttpUtils http = new HttpUtils();

        // send returns at once; the outcome arrives later through onSuccess or onFailure, and each
        // path in both handlers ends by calling refreshEnd.
        http.send(HttpRequest.HttpMethod.POST, Url.getUserTieZiListDataUrl(), param, new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            RequestResult requestResult = new RequestResult();
            // Both lists start empty, so a block that is absent or fails to parse still yields an
            // empty list rather than null.
            ArrayList<SysCommunitySubject> tempData = new ArrayList<>();
            ArrayList<SysCommunitySubject> tempData2 = new ArrayList<>();
            try {
                String result = responseInfo.result;

                // If the body fails to parse, or parses to nothing, a line below throws. The outer
                // catch then reports code 21.
                JSONObject jsonResult = JSON.parseObject(result);
                // Each block is held as the string form of a nested object; a missing key gives
                // null here.
                String sysSubjectReplies = jsonResult.getString("sysSubjectReplies");
                String sysCommunitySubjects = jsonResult.getString("sysCommunitySubjects");
                JSONObject jsonObject = null;
                JSONObject jsonObject2 = null;
                // Each block is parsed in its own try, so a malformed block only leaves its own
                // object null instead of failing the whole reply.
                try {
                    jsonObject = JSON.parseObject(sysSubjectReplies);
                } catch (Exception e) {
                }
                try {
                    jsonObject2 = JSON.parseObject(sysCommunitySubjects);
                } catch (Exception e) {
                }


                // A block's entries sit under its "content" key. Both blocks are bound to
                // SysCommunitySubject here, whatever their key names.
                if (jsonObject != null) {
                    tempData = (ArrayList<SysCommunitySubject>) JSON.parseArray(jsonObject.getString("content"), SysCommunitySubject.class);
                }
                if (jsonObject2 != null) {
                    tempData2 = (ArrayList<SysCommunitySubject>) JSON.parseArray(jsonObject2.getString("content"), SysCommunitySubject.class);
                }

                //合并列表
                if (tempData == null) {
                    // parseArray can give null, for example when "content" is absent, so each list
                    // is reset to empty before the merge.
                    tempData = new ArrayList<>();
                }
                if (tempData2 == null) {
                    tempData2 = new ArrayList<>();
                }
                // Entries of the second block follow those of the first, with no de-duplication.
                // For example, 3 entries plus 2 entries gives one list of 5 in that order.
                tempData.addAll(tempData2);

                requestResult.data = tempData;
                // An empty merged list reports 0 pages without reading totalPages. This also keeps
                // the expression below from being evaluated when both blocks are null.
                if (tempData.size() == 0) {
                    requestResult.pageCount = 0;
                } else {
                    // pageCount comes from the "sysCommunitySubjects" block; if that block is
                    // missing while "sysSubjectReplies" has entries, the first block is used.
                    requestResult.pageCount = (jsonObject2 != null ? jsonObject2 : jsonObject).getIntValue("totalPages");
                }
                requestResult.msg = "";
                // Code 1 with an empty msg marks success. The listener receives the merged list as
                // data.
                requestResult.code = 1;
                callBack.refreshEnd(requestResult);
            } catch (Exception e) {
                // Any exception from the parsing above ends here. The listener gets code 21, no
                // data, 0 pages and the "no more data" message.
                requestResult.code = 21;
                requestResult.data = null;
                requestResult.pageCount = 0;
                requestResult.msg = "没有更多数据了";
                callBack.refreshEnd(requestResult);
            }
        }

            // Runs when the request fails. The exception and its message are not passed on; the
            // listener always gets code 42, null data, 0 pages and a fixed "could not reach the
            // server, try again later" message.
            @Override
            public void onFailure(HttpException e, String s) {
                RequestResult requestResult = new RequestResult();
                int code = 42;
                requestResult.code = code;
                requestResult.data = null;
                requestResult.pageCount = 0;
                requestResult.msg = "访问服务器失败，请稍候重试";
                callBack.refreshEnd(requestResult);
            }
        });
    }

    /**
     * Same request and parsing as the refresh method above, but the result goes to loadMoreEnd,
     * and pageCount is not written on any path.
     */
    @Override
    public void getUserTieZiLoadMoreListData(final RequestParams param, final ModelCallBackForListView callBack) {
        HttpUtils http = new HttpUtils();

        // Same URL as the refresh method. Which page comes back depends only on what the caller
        // put in param.
        http.send(HttpRequest.HttpMethod.POST, Url.getUserTieZiListDataUrl(), param, new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            RequestResult requestResult = new RequestResult();
            ArrayList<SysCommunitySubject> tempData = new ArrayList<>();
            ArrayList<SysCommunitySubject> tempData2 = new ArrayList<>();
            try {
                String result = responseInfo.result;

                // As in the refresh method, a body that does not parse to an object makes the
                // following lines throw into the catch below.
                JSONObject jsonResult = JSON.parseObject(result);
                String sysSubjectReplies = jsonResult.getString("sysSubjectReplies");
                String sysCommunitySubjects = jsonResult.getString("sysCommunitySubjects");
                JSONObject jsonObject = null;
                JSONObject jsonObject2 = null;
                // A malformed block is swallowed here and simply contributes no entries.
                try {
                    jsonObject = JSON.parseObject(sysSubjectReplies);
                } catch (Exception e) {
                }
                try {
                    jsonObject2 = JSON.parseObject(sysCommunitySubjects);
                } catch (Exception e) {
                }

                // Both blocks are read as SysCommunitySubject lists from their "content" arrays.
                if (jsonObject != null) {
                    tempData = (ArrayList<SysCommunitySubject>) JSON.parseArray(jsonObject.getString("content"), SysCommunitySubject.class);
                }
                if (jsonObject2 != null) {
                    tempData2 = (ArrayList<SysCommunitySubject>) JSON.parseArray(jsonObject2.getString("content"), SysCommunitySubject.class);
                }

                //合并列表
                if (tempData == null) {
                    // A null parse result becomes an empty list, so the merge below never sees
                    // null.
                    tempData = new ArrayList<>();
                }
                if (tempData2 == null) {
                    tempData2 = new ArrayList<>();
                }
                // The first block's entries come first, followed by the second block's.
                tempData.addAll(tempData2);

                // pageCount is left untouched here, unlike in the refresh method, which derives it
                // from totalPages.
                requestResult.data = tempData;
                requestResult.msg = "";
                requestResult.code = 1;
                callBack.loadMoreEnd(requestResult);
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure reaches loadMoreEnd with code 21 and the "no more data" message,
                // so the listener sees it the same way as an end of data.
                requestResult.code = 21;
                requestResult.data = null;
                requestResult.msg = "没有更多数据了";
                callBack.loadMoreEnd(requestResult);
            }
        }

            // A transport failure gives code 42 and the retry-later message; pageCount is not set
            // on this path either.
            @Override
            public void onFailure(HttpException e, String s) {
                RequestResult requestResult = new RequestResult();
                int code = 42;
                requestResult.code = code;
                requestResult.data = null;
                requestResult.msg = "访问服务器失败，请稍候重试";
                callBack.loadMoreEnd(requestResult);
            }
        });
    }

    /**
     * Posts to the same list URL but reads SysSubjectReply entries from the "sysSubjectReplies"
     * and "SysSubjectReplys" blocks, reporting them with a page count through refreshEnd.
     */
    @Override
    public void getUserVoiceRefreshListData(RequestParams param, final ModelCallBackForListView callBack) {
        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST, Url.getUserTieZiListDataUrl(), param, new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            RequestResult requestResult = new RequestResult();
            ArrayList<SysSubjectReply> tempData = new ArrayList<>();
            ArrayList<SysSubjectReply> tempData2 = new ArrayList<>();

            try {
                String result = responseInfo.result;

                JSONObject jsonResult = JSON.parseObject(result);
                String sysSubjectReplies = jsonResult.getString("sysSubjectReplies");
                // This is a separate key from the one above, because JSON key lookup matches case
                // and spelling exactly.
                String SysSubjectReplys = jsonResult.getString("SysSubjectReplys");
                JSONObject jsonObject = null;
                JSONObject jsonObject2 = null;
                // Parse errors in either block are swallowed, leaving that block's object null.
                try {
                    jsonObject = JSON.parseObject(sysSubjectReplies);
                } catch (Exception e) {
                }
                try {
                    jsonObject2 = JSON.parseObject(SysSubjectReplys);
                } catch (Exception e) {
                }


                // Both blocks use SysSubjectReply as the element type.
                if (jsonObject != null) {
                    tempData = (ArrayList<SysSubjectReply>) JSON.parseArray(jsonObject.getString("content"), SysSubjectReply.class);
                }
                if (jsonObject2 != null) {
                    tempData2 = (ArrayList<SysSubjectReply>) JSON.parseArray(jsonObject2.getString("content"), SysSubjectReply.class);
                }

                //合并列表
                if (tempData == null) {
                    // Null lists from parseArray are replaced with empty ones before the merge.
                    tempData = new ArrayList<>();
                }
                if (tempData2 == null) {
                    tempData2 = new ArrayList<>();
                }
                // The merged list keeps the first block's entries ahead of the second block's.
                tempData.addAll(tempData2);

                requestResult.data = tempData;
                // getIntValue on a null first block throws NullPointerException, which falls back
                // to the second block and then to 0. For example, with the first block absent and
                // the second holding totalPages 4, pageCount is 4. A present first block without
                // totalPages yields 0 and does not fall back.
                try{
                    requestResult.pageCount = jsonObject.getIntValue("totalPages");
                }catch (Exception e){

                    try{
                        requestResult.pageCount = jsonObject2.getIntValue("totalPages");
                    }catch (Exception e2){
                        requestResult.pageCount = 0;
                    }
                }
                requestResult.msg = "";
                requestResult.code = 1;
                // Unlike the post refresh, pageCount is read even when the merged list is empty.
                callBack.refreshEnd(requestResult);
            } catch (Exception e) {
                e.printStackTrace();
                // Parse failures report code 21 with 0 pages and the "no more data" message.
                requestResult.code = 21;
                requestResult.data = null;
                requestResult.pageCount = 0;
                requestResult.msg = "没有更多数据了";
                callBack.refreshEnd(requestResult);
            }
        }

            @Override
            public void onFailure(HttpException e, String s) {
                // A failed request reports code 42 through refreshEnd.
                RequestResult requestResult = new RequestResult();
                int code = 42;
                requestResult.code = code;
                requestResult.data = null;
                requestResult.pageCount = 0;
                requestResult.msg = "访问服务器失败，请稍候重试";
                callBack.refreshEnd(requestResult);
            }
        });
    }

    /**
     * Same parsing as the voice refresh above, reported through loadMoreEnd without a pageCount.
     */
    @Override
    public void getUserVoiceLoadMoreListData(RequestParams param, final ModelCallBackForListView callBack) {
        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST, Url.getUserTieZiListDataUrl(), param, new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            RequestResult requestResult = new RequestResult();
            ArrayList<SysSubjectReply> tempData = new ArrayList<>();
            ArrayList<SysSubjectReply> tempData2 = new ArrayList<>();
            try {
                String result = responseInfo.result;

                // A body that does not parse to an object throws below, and the catch turns that
                // into code 21.
                JSONObject jsonResult = JSON.parseObject(result);
                String sysSubjectReplies = jsonResult.getString("sysSubjectReplies");
                String SysSubjectReplys = jsonResult.getString("SysSubjectReplys");
                JSONObject jsonObject = null;
                JSONObject jsonObject2 = null;
                try {
                    jsonObject = JSON.parseObject(sysSubjectReplies);
                } catch (Exception e) {
                }
                try {
                    jsonObject2 = JSON.parseObject(SysSubjectReplys);
                } catch (Exception e) {
                }

                // Only blocks that parsed to an object contribute entries.
                if (jsonObject != null) {
                    tempData = (ArrayList<SysSubjectReply>) JSON.parseArray(jsonObject.getString("content"), SysSubjectReply.class);
                }
                if (jsonObject2 != null) {
                    tempData2 = (ArrayList<SysSubjectReply>) JSON.parseArray(jsonObject2.getString("content"), SysSubjectReply.class);
                }

                //合并列表
                if (tempData == null) {
                    tempData = new ArrayList<>();
                }
                if (tempData2 == null) {
                    tempData2 = new ArrayList<>();
                }
                // The merged reply list is reported as it is, without any reshaping.
                tempData.addAll(tempData2);

                requestResult.data = tempData;
                requestResult.msg = "";
                requestResult.code = 1;
                callBack.loadMoreEnd(requestResult);
            } catch (Exception e) {
                // Any parse failure gives code 21 and the "no more data" message, with null data.
                requestResult.code = 21;
                requestResult.data = null;
                requestResult.msg = "没有更多数据了";
                callBack.loadMoreEnd(requestResult);
            }
        }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure gives code 42; the HttpException is not forwarded.
                RequestResult requestResult = new RequestResult();
                int code = 42;
                requestResult.code = code;
                requestResult.data = null;
                requestResult.msg = "访问服务器失败，请稍候重试";
                callBack.loadMoreEnd(requestResult);
            }
        });
    }

    /**
     * Fetches reply entries like the voice refresh, then turns each entry's image address into a
     * VideoEntity and reports those instead of the raw replies.
     */
    @Override
    public void getUserVideoRefreshListData(RequestParams param, final ModelCallBackForListView callBack) {

        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST, Url.getUserTieZiListDataUrl(), param, new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            RequestResult requestResult = new RequestResult();
            ArrayList<SysSubjectReply> tempData = new ArrayList<>();
            ArrayList<SysSubjectReply> tempData2 = new ArrayList<>();
            try {
                String result = responseInfo.result;

                JSONObject jsonResult = JSON.parseObject(result);
                String sysSubjectReplies = jsonResult.getString("sysSubjectReplies");
                // The same two block keys as in the voice methods.
                String SysSubjectReplys = jsonResult.getString("SysSubjectReplys");
                JSONObject jsonObject = null;
                JSONObject jsonObject2 = null;
                try {
                    jsonObject = JSON.parseObject(sysSubjectReplies);
                } catch (Exception e) {
                }
                try {
                    jsonObject2 = JSON.parseObject(SysSubjectReplys);
                } catch (Exception e) {
                }

                // The video methods also read entries as SysSubjectReply.
                if (jsonObject != null) {
                    tempData = (ArrayList<SysSubjectReply>) JSON.parseArray(jsonObject.getString("content"), SysSubjectReply.class);
                }
                if (jsonObject2 != null) {
                    tempData2 = (ArrayList<SysSubjectReply>) JSON.parseArray(jsonObject2.getString("content"), SysSubjectReply.class);
                }

                //合并列表
                if (tempData == null) {
                    tempData = new ArrayList<>();
                }
                if (tempData2 == null) {
                    tempData2 = new ArrayList<>();
                }
                tempData.addAll(tempData2);

                // Same fallback as the voice refresh: first block's totalPages, else the second
                // block's, else 0. The value comes from the blocks, not from the video list built
                // below.
                try{
                    requestResult.pageCount = jsonObject.getIntValue("totalPages");
                }catch (Exception e){

                    try{
                        requestResult.pageCount = jsonObject2.getIntValue("totalPages");
                    }catch (Exception e2){
                        requestResult.pageCount = 0;
                    }
                }
                // Only replies whose address yields two parts end up here, so this list can be
                // shorter than the merged reply list.
                ArrayList<VideoEntity> tempVideoUrls = new ArrayList<>();
                // A null element makes getScsImageAddr throw inside the try below, so that element
                // is skipped rather than failing the whole reply.
                for (SysSubjectReply replay : tempData) {
                    try {
                        String scsImageAddr = replay.getScsImageAddr();
                        if (CommStringUtil.isNullOrNothing(scsImageAddr)) {
                            continue;
                        }
                        // image address holds "icon,url"
                        String[] stringArr = scsImageAddr.split(",");
                        VideoEntity videoEntity = new VideoEntity();
                        // With "a.jpg,b.mp4", the icon is a.jpg and the URL is b.mp4. An address
                        // without a comma throws on index 1, so that entry is dropped, and any
                        // parts after the second are ignored.
                        videoEntity.setVideoIcon(stringArr[0]);
                        videoEntity.setVideoUrl(stringArr[1]);
                        // The click count and the three codes are copied unchanged from the reply.
                        videoEntity.setScsClickNum(replay.getScsClickNum());
                        videoEntity.setSsrCode(replay.getSsrCode());
                        videoEntity.setSsrScsCode(replay.getSsrScsCode());
                        videoEntity.setSsrsSctCode(replay.getSsrsSctCode());
                        tempVideoUrls.add(videoEntity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // data now holds VideoEntity objects, not SysSubjectReply entries.
                requestResult.data = tempVideoUrls;
                requestResult.msg = "";
                requestResult.code = 1;
                callBack.refreshEnd(requestResult);
            } catch (Exception e) {
                e.printStackTrace();
                // Unlike the other parse-failure paths, msg stays empty here.
                requestResult.code = 21;
                requestResult.data = null;
                requestResult.pageCount = 0;
                requestResult.msg = "";
                callBack.refreshEnd(requestResult);
            }
        }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure reports code 42 and 0 pages through refreshEnd.
                RequestResult requestResult = new RequestResult();
                int code = 42;
                requestResult.code = code;
                requestResult.data = null;
                requestResult.pageCount = 0;
                requestResult.msg = "访问服务器失败，请稍候重试";
                callBack.refreshEnd(requestResult);
            }
        });
    }

    /**
     * The video load-more method builds the same VideoEntity list as the refresh method, for
     * loadMoreEnd.
     */
    @Override
    public void getUserVideoLoadMoreListData(RequestParams param, final ModelCallBackForListView callBack) {
        HttpUtils http = new HttpUtils();

        // This method posts to "acti/personalFile.json" on Url.HOST rather than to the list URL
        // used by the refresh method.
        http.send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/personalFile.json", param, new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            RequestResult requestResult = new RequestResult();
            ArrayList<SysSubjectReply> tempData = new ArrayList<>();
            ArrayList<SysSubjectReply> tempData2 = new ArrayList<>();
            try {
                String result = responseInfo.result;

                // A body that does not parse to an object makes the lines below throw, giving code
                // 21.
                JSONObject jsonResult = JSON.parseObject(result);
                String sysSubjectReplies = jsonResult.getString("sysSubjectReplies");
                String SysSubjectReplys = jsonResult.getString("SysSubjectReplys");
                JSONObject jsonObject = null;
                JSONObject jsonObject2 = null;
                try {
                    jsonObject = JSON.parseObject(sysSubjectReplies);
                } catch (Exception e) {
                }
                try {
                    jsonObject2 = JSON.parseObject(SysSubjectReplys);
                } catch (Exception e) {
                }

                // Entries come from each block's "content" array as SysSubjectReply.
                if (jsonObject != null) {
                    tempData = (ArrayList<SysSubjectReply>) JSON.parseArray(jsonObject.getString("content"), SysSubjectReply.class);
                }
                if (jsonObject2 != null) {
                    tempData2 = (ArrayList<SysSubjectReply>) JSON.parseArray(jsonObject2.getString("content"), SysSubjectReply.class);
                }

                //合并列表
                if (tempData == null) {
                    tempData = new ArrayList<>();
                }
                if (tempData2 == null) {
                    tempData2 = new ArrayList<>();
                }
                // The first block's replies stay ahead of the second's, so the videos keep that
                // order.
                tempData.addAll(tempData2);

                ArrayList<VideoEntity> tempVideoUrls = new ArrayList<>();
                // The "SysSubjectReplys" block gives pageCount; if it is missing, the first block
                // is used, and only when both are missing does the whole load-more report code 21.
                requestResult.pageCount = (jsonObject2 != null ? jsonObject2 : jsonObject).getIntValue("totalPages");
                // Each reply is converted on its own; a bad or missing address drops only that
                // reply.
                for (SysSubjectReply replay : tempData) {
                    try {
                        String scsImageAddr = replay.getScsImageAddr();
                        if (CommStringUtil.isNullOrNothing(scsImageAddr)) {
                            continue;
                        }
                        // image address holds "icon,url"
                        String[] stringArr = scsImageAddr.split(",");
                        VideoEntity videoEntity = new VideoEntity();
                        // For "a.jpg,b.mp4,c", the icon is a.jpg, the URL is b.mp4, and "c" is not
                        // used.
                        videoEntity.setVideoIcon(stringArr[0]);
                        videoEntity.setVideoUrl(stringArr[1]);
                        videoEntity.setScsClickNum(replay.getScsClickNum());
                        videoEntity.setSsrCode(replay.getSsrCode());
                        videoEntity.setSsrScsCode(replay.getSsrScsCode());
                        videoEntity.setSsrsSctCode(replay.getSsrsSctCode());
                        tempVideoUrls.add(videoEntity);
                    } catch (Exception e) {
                        // Per-entry failures are only printed, so the result can still carry code
                        // 1 with fewer videos.
                        e.printStackTrace();
                    }
                }
                // The listener gets VideoEntity objects along with the pageCount computed above.
                requestResult.data = tempVideoUrls;
                requestResult.msg = "";
                requestResult.code = 1;
                callBack.loadMoreEnd(requestResult);
            } catch (Exception e) {
                e.printStackTrace();
                // Reached also when both blocks are null, because the pageCount line then
                // dereferences null.
                requestResult.code = 21;
                requestResult.data = null;
                requestResult.pageCount = 0;
                requestResult.msg = "没有更多数据了";
                callBack.loadMoreEnd(requestResult);
            }
        }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure reports code 42 and 0 pages through loadMoreEnd.
                RequestResult requestResult = new RequestResult();
                int code = 42;
                requestResult.code = code;
                requestResult.data = null;
                requestResult.pageCount = 0;
                requestResult.msg = "访问服务器失败，请稍候重试";
                callBack.loadMoreEnd(requestResult);
            }
        });
    }

    /**
     * Posts to the same personalFile.json path and flattens every comma-separated part of each
     * reply's image address into a single list of strings for refreshEnd.
     */
    @Override
    public void getUserPhotosRefreshListData(RequestParams param, final ModelCallBackForListView callBack) {
        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/personalFile.json", param, new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            RequestResult requestResult = new RequestResult();
            ArrayList<SysSubjectReply> tempData = new ArrayList<>();
            ArrayList<SysSubjectReply> tempData2 = new ArrayList<>();

            try {
                String result = responseInfo.result;

                JSONObject jsonResult = JSON.parseObject(result);
                String sysSubjectReplies = jsonResult.getString("sysSubjectReplies");
                // The same pair of reply blocks as in the voice and video methods.
                String SysSubjectReplys = jsonResult.getString("SysSubjectReplys");
                JSONObject jsonObject = null;
                JSONObject jsonObject2 = null;
                try {
                    jsonObject = JSON.parseObject(sysSubjectReplies);
                } catch (Exception e) {
                }
                try {
                    jsonObject2 = JSON.parseObject(SysSubjectReplys);
                } catch (Exception e) {
                }

                // Each block that parsed contributes its "content" entries as SysSubjectReply.
                if (jsonObject != null) {
                    tempData = (ArrayList<SysSubjectReply>) JSON.parseArray(jsonObject.getString("content"), SysSubjectReply.class);
                }
                if (jsonObject2 != null) {
                    tempData2 = (ArrayList<SysSubjectReply>) JSON.parseArray(jsonObject2.getString("content"), SysSubjectReply.class);
                }

                //合并列表
                if (tempData == null) {
                    tempData = new ArrayList<>();
                }
                if (tempData2 == null) {
                    tempData2 = new ArrayList<>();
                }
                tempData.addAll(tempData2);

                // Same pageCount fallback as in the voice and video refresh methods: first block,
                // then second, then 0.
                try{
                    requestResult.pageCount = jsonObject.getIntValue("totalPages");
                }catch (Exception e){
                    try{
                        requestResult.pageCount = jsonObject2.getIntValue("totalPages");
                    }catch (Exception e2){
                        requestResult.pageCount = 0;
                    }
                }

                // One reply can add several URLs. For example, "a.jpg,b.jpg,c.jpg" adds three
                // strings, so the list length need not match the number of replies.
                ArrayList<String> tempImgUrls = new ArrayList<>();
                for (SysSubjectReply replay : tempData) {
                    // This loop has no per-entry try, so null entries are skipped explicitly. Any
                    // other exception inside the loop fails the whole reply with code 21.
                    if (replay == null) {
                        continue;
                    }
                    if (CommStringUtil.isNullOrNothing(replay.getScsImageAddr())) {
                        continue;
                    }
                    String[] stringArr = replay.getScsImageAddr().split(",");
                    // String.split already drops trailing empty parts; the check below also
                    // filters any remaining parts that isNullOrNothing rejects.
                    for (int i = 0; i < stringArr.length; i++) {
                        if (!CommStringUtil.isNullOrNothing(stringArr[i])) {
                            tempImgUrls.add(stringArr[i]);
                        }
                    }
                }
                // data holds plain URL strings, in the order of the replies and then of the parts
                // within each address.
                requestResult.data = tempImgUrls;
                requestResult.msg = "";
                requestResult.code = 1;
                callBack.refreshEnd(requestResult);
            } catch (Exception e) {
                e.printStackTrace();
                // A parse failure clears data and pageCount and reports code 21 with the "no more
                // data" message.
                requestResult.code = 21;
                requestResult.data = null;
                requestResult.pageCount = 0;
                requestResult.msg = "没有更多数据了";
                callBack.refreshEnd(requestResult);
            }
        }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure gives code 42 and 0 pages through refreshEnd.
                RequestResult requestResult = new RequestResult();
                int code = 42;
                requestResult.code = code;
                requestResult.data = null;
                requestResult.pageCount = 0;
                requestResult.msg = "访问服务器失败，请稍候重试";
                callBack.refreshEnd(requestResult);
            }
        });
    }

    /**
     * Load-more counterpart of the photo refresh: same URL and flattening, delivered through
     * loadMoreEnd. pageCount is set only on the parse-failure path.
     */
    @Override
    public void getUserPhotosLoadMoreListData(RequestParams param, final ModelCallBackForListView callBack) {
        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST, Url.HOST + "acti/personalFile.json", param, new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            RequestResult requestResult = new RequestResult();
            ArrayList<SysSubjectReply> tempData = new ArrayList<>();
            ArrayList<SysSubjectReply> tempData2 = new ArrayList<>();
            try {
                String result = responseInfo.result;

                // A body that does not parse to an object ends in the catch below with code 21.
                JSONObject jsonResult = JSON.parseObject(result);
                String sysSubjectReplies = jsonResult.getString("sysSubjectReplies");
                String SysSubjectReplys = jsonResult.getString("SysSubjectReplys");
                JSONObject jsonObject = null;
                JSONObject jsonObject2 = null;
                try {
                    jsonObject = JSON.parseObject(sysSubjectReplies);
                } catch (Exception e) {
                }
                try {
                    jsonObject2 = JSON.parseObject(SysSubjectReplys);
                } catch (Exception e) {
                }

                // Blocks that parsed contribute their "content" entries; the others contribute
                // nothing.
                if (jsonObject != null) {
                    tempData = (ArrayList<SysSubjectReply>) JSON.parseArray(jsonObject.getString("content"), SysSubjectReply.class);
                }
                if (jsonObject2 != null) {
                    tempData2 = (ArrayList<SysSubjectReply>) JSON.parseArray(jsonObject2.getString("content"), SysSubjectReply.class);
                }

                //合并列表
                if (tempData == null) {
                    tempData = new ArrayList<>();
                }
                if (tempData2 == null) {
                    tempData2 = new ArrayList<>();
                }
                // The merged list keeps the first block's replies ahead of the second's.
                tempData.addAll(tempData2);

                ArrayList<String> tempImgUrls = new ArrayList<>();
                // Null replies and blank addresses are skipped. Every non-empty part of each
                // address is added as its own URL.
                for (SysSubjectReply replay : tempData) {
                    if (replay == null) {
                        continue;
                    }
                    if (CommStringUtil.isNullOrNothing(replay.getScsImageAddr())) {
                        continue;
                    }
                    String[] stringArr = replay.getScsImageAddr().split(",");
                    for (int i = 0; i < stringArr.length; i++) {
                        if (!CommStringUtil.isNullOrNothing(stringArr[i])) {
                            tempImgUrls.add(stringArr[i]);
                        }
                    }
                }
                // pageCount is not written on this success path, unlike in the photo refresh.
                requestResult.data = tempImgUrls;
                requestResult.msg = "";
                requestResult.code = 1;
                callBack.loadMoreEnd(requestResult);
            } catch (Exception e) {
                e.printStackTrace();
                // Code 21 with 0 pages and the "no more data" message.
                requestResult.code = 21;
                requestResult.data = null;
                requestResult.pageCount = 0;
                requestResult.msg = "没有更多数据了";
                callBack.loadMoreEnd(requestResult);
            }
        }

            @Override
            public void onFailure(HttpException e, String s) {
                // A transport failure reports code 42 through loadMoreEnd; pageCount is not set
                // here, unlike on the parse-failure path above.
                RequestResult requestResult = new RequestResult();
                int code = 42;
                requestResult.code = code;
                requestResult.data = null;
                requestResult.msg = "访问服务器失败，请稍候重试";
                callBack.loadMoreEnd(requestResult);
            }
        });
    }
}
