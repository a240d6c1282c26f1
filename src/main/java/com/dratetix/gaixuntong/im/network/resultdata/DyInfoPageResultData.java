/*
 * Parses server JSON about user posts into beans, chosen by an integer tag given to parseXml: 1010
 * for a page of posts, 1011 for one post's detail, 1012 for a page of post messages. A page or
 * detail result is stored as a second DyInfoPageResultData in mDyInfos, built with the constructor
 * for that case. A message page is stored in mDYMessage. Every parse also writes the response's
 * result and tag text into this object, and only a trimmed result of "1" counts as success.
 * getListAll turns one page entry into a PageMap, and getList flattens a plain list of posts.
 */
package com.dratetix.gaixuntong.im.network.resultdata;

import android.text.TextUtils;

import com.dratetix.gaixuntong.im.bean.Comment;
import com.dratetix.gaixuntong.im.bean.DYMessage;
import com.dratetix.gaixuntong.im.bean.DyInfo;
import com.dratetix.gaixuntong.im.bean.DynamicMessageBean;
import com.dratetix.gaixuntong.im.bean.PageBean;
import com.dratetix.gaixuntong.im.bean.PageMap;
import com.dratetix.gaixuntong.im.bean.Photo;
import com.dratetix.gaixuntong.im.bean.Praise;
import com.dratetix.gaixuntong.im.bean.UserEntity;
import com.dratetix.gaixuntong.im.network.BaseResultData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DyInfoPageResultData extends BaseResultData {

    /**
     * Raw result text from the last parse; only "1", after trimming, leads to parsed data.
     */
    private String result;
    private PageBean page;
    private String tag;//获得更多的标记
    private DyInfo mDyInfo;
    private List<Photo> mPhotos;
    private List<Photo> rePhotos;//转发中的原图片集合
    private List<Comment> mComments;
    private List<Praise> mPraises;
    /**
     * Nested result holding the parsed page or detail. The parse methods fill that instance, never
     * this object's own page, mDyInfo, photo, comment or praise fields.
     */
    private DyInfoPageResultData mDyInfos;
    /**
     * Set only by getDYMessageList.
     */
    private DYMessage mDYMessage;

    public DyInfoPageResultData() {
    }


    /**
     * Used by queryViewData for one post's detail; page stays null in this form.
     */
    public DyInfoPageResultData(String result, DyInfo dyInfo, List<Photo> photos,
                                List<Comment> comments, List<Praise> praises, String tag, List<Photo> rePh) {
        this.result = result;
        this.mPhotos = photos;
        this.mDyInfo = dyInfo;
        this.mComments = comments;
        this.mPraises = praises;
        this.tag = tag;
        this.rePhotos = rePh;
    }

    /**
     * Used by queryAllPageData for a page of posts; the per-post fields stay null in this form.
     */
    public DyInfoPageResultData(String result, PageBean page, String tag) {
        this.result = result;
        this.page = page;
        this.tag = tag;
    }

    @Override
    public boolean parseXml(String json, int tag) {
        boolean flag = false;
        // Null or empty input fails before any tag is looked at.
        if (TextUtils.isEmpty(json))
            return flag;
        // Any tag other than 1010, 1011 or 1012 leaves flag false and nothing is parsed.
        switch (tag) {
            case 1010:
                flag = queryAllPageData(json);
                break;
            case 1011:
                flag = queryViewData(json);
                break;
            case 1012:
                flag = getDYMessageList(json);
                break;
        }
        return flag;
    }

    //查询所有动态的分页数据
    public boolean queryAllPageData(String json) {
        boolean flag = false;
        try {
            JSONObject jsonObj = new JSONObject(json);
            result = jsonObj.optString("result");
            tag = jsonObj.optString("tag");

            PageBean pageBean;
            // Trimming lets " 1 " pass, and a missing result key reads as an empty string and
            // fails.
            if ("1".equals(result.trim())) {
                JSONObject pageObj = jsonObj.optJSONObject("page");
                JSONArray mapObj = pageObj.optJSONArray("map");
                // Without a map array the method returns false even when result is "1", and
                // mDyInfos keeps its earlier value.
                if (mapObj != null) {
                    List<PageMap> listPageMaps = new ArrayList<>();
                    for (int i = 0; i < mapObj.length(); i++) {
                        // getListAll returns null for hidden or unreadable entries, and those
                        // nulls are added as they are, so the list always has as many items as the
                        // map array.
                        listPageMaps.add(getListAll(mapObj.getJSONObject(i)));
                    }
                    // optInt gives 0 for any missing count, so the page bean never sees a missing
                    // value.
                    pageBean = new PageBean(pageObj.optInt("pageSize"),
                            pageObj.optInt("pageNumber"),
                            listPageMaps,
                            pageObj.optInt("totalRow"),
                            pageObj.optInt("totalPage"));
                    setmDyInfos(new DyInfoPageResultData(result,
                            pageBean,
                            tag));
                    flag = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }


    public boolean getDYMessageList(String json) {
        // Cleared first, so a response whose result is not "1" leaves no earlier message page
        // behind.
        mDYMessage = null;
        boolean flag = false;
        try {
            JSONObject jso = new JSONObject(json);
            result = jso.optString("result");
            tag = jso.optString("tag");
            ArrayList<DynamicMessageBean> mDynamicMessageBeanList = null;
            DynamicMessageBean mDynamicMessageBean = null;
            if ("1".equals(result.trim())) {
                JSONObject pageObj = jso.optJSONObject("page");
                // A missing list array is allowed: the loop below is skipped and an empty list is
                // stored, still returning true.
                JSONArray jslist = pageObj.optJSONArray("list");
                mDYMessage = new DYMessage();
                // getInt throws when a key is missing or not a number, which ends the parse with
                // false; mDYMessage may by then already hold a partly filled object.
                mDYMessage.set_pageNumber(pageObj.getInt("pageNumber"));
                mDYMessage.set_pageSize(pageObj.getInt("pageSize"));
                mDYMessage.set_totalRow(pageObj.getInt("totalRow"));
                mDYMessage.set_totalPage(pageObj.getInt("totalPage"));
                mDynamicMessageBeanList = new ArrayList<DynamicMessageBean>();
                for (int i = 0; jslist != null && i < jslist.length(); i++) {
                    mDynamicMessageBean = new DynamicMessageBean();
                    JSONObject jsoj = jslist.getJSONObject(i);
                    // All ten keys are required on every item; one missing key fails the whole
                    // parse through the catch below.
                    mDynamicMessageBean.set_coment(jsoj.getString("coment"));
                    mDynamicMessageBean.set_content(jsoj.getString("content"));
                    mDynamicMessageBean.set_createTime(jsoj.getString("createTime"));
                    mDynamicMessageBean.set_userName(jsoj.getString("userName"));
                    mDynamicMessageBean.set_userHead(jsoj.getString("userHead"));
                    mDynamicMessageBean.set_picPath(jsoj.getString("picPath"));
                    mDynamicMessageBean.set_dyInfoId(jsoj.getInt("dyInfoId"));
                    mDynamicMessageBean.set_uid((jsoj.getInt("uid")));
                    mDynamicMessageBean.set_eventId((jsoj.getInt("eventId")));
                    mDynamicMessageBean.set_type((jsoj.getInt("type")));
                    mDynamicMessageBeanList.add(mDynamicMessageBean);
                }
                // The list is attached only after every item has parsed.
                mDYMessage.set_MessageBean(mDynamicMessageBeanList);
                flag = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    //查询动态的具体信息
    public boolean queryViewData(String json) {
        boolean flag = false;
        try {
            JSONObject jsonObj = new JSONObject(json);
            result = jsonObj.optString("result");
            tag = jsonObj.optString("tag");
            if ("1".equals(result.trim())) {
                // The post itself comes from map.info, and its praises, comments and photos come
                // from arrays beside it under map.
                JSONObject mapObj = jsonObj.optJSONObject("map");
                JSONObject infoObj = mapObj.optJSONObject("info");
                DyInfo dyInfo = new DyInfo();
                dyInfo.setId(infoObj.optInt("id"));
                dyInfo.setuId(infoObj.optInt("u_id"));
                dyInfo.setContent(infoObj.optString("content"));
                dyInfo.setDescription(infoObj.optString("description"));
                dyInfo.setCommentNum(infoObj.optInt("comment_num"));
                dyInfo.setPraiseNum(infoObj.optInt("praise_num"));
                dyInfo.setCreateTime(infoObj.optString("create_time"));

                // reInfo is present only for a post that forwards another post; only then are the
                // original post's fields filled.
                JSONObject reinfoObj = mapObj.optJSONObject("reInfo");
                if (reinfoObj != null) {
                    dyInfo.setOri_Content(reinfoObj.optString("content"));
                    dyInfo.setOri_UserHead(reinfoObj.optString("userHead"));
                    dyInfo.setOri_UserId(reinfoObj.optString("userId"));
                    dyInfo.setOri_UserNickname(reinfoObj.optString("userNickname"));
                    dyInfo.setOriId(reinfoObj.optInt("id"));
                    dyInfo.setOriuId(reinfoObj.optInt("u_id"));
                }

                // The author is built from the same info object, so u_id is read both here and
                // above.
                UserEntity mUserEntity = new UserEntity(infoObj.optInt("u_id"),
                        infoObj.optString("userId"),
                        infoObj.optString("userName"),
                        infoObj.optString("userNickname"),
                        infoObj.optString("userHead"));
                dyInfo.setUserEntity(mUserEntity);
                Praise praise;
                // "p" holds praises; when the array is absent the loop runs zero times and the
                // list stays empty.
                JSONArray praiseArray = mapObj.optJSONArray("p");
                List<Praise> listP = new ArrayList<>();
                for (int i = 0; i < (praiseArray != null ? praiseArray.length() : 0); i++) {
                    JSONObject obj = praiseArray.getJSONObject(i);
                    praise = new Praise(obj.optInt("id"),
                            obj.optInt("elo_id"),
                            obj.optInt("u_id"),
                            obj.optInt("is_show"),
                            obj.optString("create_time"),
                            obj.optString("userId"),
                            obj.optString("userName"),
                            obj.optString("userHead"),
                            obj.optString("userNickname"));
                    listP.add(praise);
                }
                Comment comment;
                // "c" holds comments, each carrying both the author's fields and the to_ fields of
                // the user replied to.
                JSONArray commentArray = mapObj.optJSONArray("c");
                List<Comment> listC = new ArrayList<>();
                for (int i = 0; i < (commentArray != null ? commentArray.length() : 0); i++) {
                    JSONObject obj = commentArray.getJSONObject(i);
                    comment = new Comment(obj.optInt("id"),
                            obj.optInt("elo_id"),
                            obj.optInt("u_id"),
                            obj.optInt("is_show"),
                            obj.optString("content"),
                            obj.optString("create_time"),
                            obj.optString("userId"),
                            obj.optString("userName"),
                            obj.optString("userHead"),
                            obj.optString("userNickname"),
                            obj.optInt("to_uid"),
                            obj.optString("to_userHead"),
                            obj.optString("to_userId"),
                            obj.optString("to_userName"),
                            obj.optString("to_userNickname"));
                    listC.add(comment);
                }
                Photo photo;
                // "pic" holds this post's own photos.
                JSONArray picArray = mapObj.optJSONArray("pic");
                List<Photo> listPic = new ArrayList<>();
                for (int i = 0; i < (picArray != null ? picArray.length() : 0); i++) {
                    JSONObject obj = picArray.getJSONObject(i);
                    photo = new Photo(obj.optInt("id"),
                            obj.optInt("info_id"),
                            obj.optString("pic_path"),
                            obj.optString("thum_path"),
                            obj.optString("description"),
                            obj.optInt("is_show"),
                            obj.optString("create_time"));
                    listPic.add(photo);
                }

                // "rePic" holds the forwarded original's photos; as with the other arrays, an
                // absent key gives an empty list.
                JSONArray repicArray = mapObj.optJSONArray("rePic");
                List<Photo> relistPic = new ArrayList<>();
                if (repicArray != null) {
                    for (int i = 0; i < (repicArray != null ? repicArray.length() : 0); i++) {
                        JSONObject obj = repicArray.getJSONObject(i);
                        photo = new Photo(obj.optInt("id"),
                                obj.optInt("info_id"),
                                obj.optString("pic_path"),
                                obj.optString("thum_path"),
                                obj.optString("description"),
                                obj.optInt("is_show"),
                                obj.optString("create_time"));
                        relistPic.add(photo);
                    }
                }
                // The detail goes into a new nested instance rather than into this object's
                // fields.
                setmDyInfos(new DyInfoPageResultData(result,
                        dyInfo,
                        listPic,
                        listC,
                        listP,
                        tag,
                        relistPic));
            }
            // Reached for every body that parses as JSON, so true does not by itself mean result
            // was "1"; in that case mDyInfos is left unchanged, and getResult tells the cases
            // apart.
            flag = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    /*
    *查询所有
    * */
    public PageMap getListAll(JSONObject pageMapObj) {
        PageMap pageMap = null;

        try {
            // getJSONObject throws when info is missing, and the catch below turns that into a
            // null return.
            JSONObject infoObj = pageMapObj.getJSONObject("info");
            if (infoObj.optInt("is_show") == 1) {
                DyInfo dyInfo = new DyInfo();
                dyInfo.setId(infoObj.optInt("id"));
                dyInfo.setuId(infoObj.optInt("u_id"));
                dyInfo.setContent(infoObj.optString("content"));
                dyInfo.setDescription(infoObj.optString("description"));
                dyInfo.setCommentNum(infoObj.optInt("comment_num"));
                dyInfo.setPraiseNum(infoObj.optInt("praise_num"));
                dyInfo.setCreateTime(infoObj.optString("create_time"));
                // A JSON null is read as the text "null", so the original post's fields are
                // skipped only when ori_userId is null in the response. A missing key reads as ""
                // and the fields are still set, to 0 or empty text.
                if (!infoObj.optString("ori_userId").equals("null")) {
                    dyInfo.setOriId(infoObj.optInt("ori_id"));
                    dyInfo.setOriuId(infoObj.optInt("ori_u_id"));
                    dyInfo.setOri_UserId(infoObj.optString("ori_userId"));
                    dyInfo.setOri_UserNickname(infoObj.optString("ori_userNickname"));
                    dyInfo.setOri_Content(infoObj.optString("ori_content"));
                    dyInfo.setOri_UserHead(infoObj.optString("ori_userHead"));
                }
                UserEntity mUserEntity = new UserEntity(infoObj.optInt("u_id"),
                        infoObj.optString("userId"),
                        infoObj.optString("userName"),
                        infoObj.optString("userNickname"),
                        infoObj.optString("userHead"));
                dyInfo.setUserEntity(mUserEntity);

                Praise praise;
                // Here the praise, comment and photo arrays sit on the page entry beside info, not
                // inside it.
                JSONArray praiseArray = pageMapObj.optJSONArray("p");
                List<Praise> listP = new ArrayList<>();
                for (int i = 0; i < (praiseArray != null ? praiseArray.length() : 0); i++) {
                    JSONObject obj = praiseArray.getJSONObject(i);
                    praise = new Praise(obj.optInt("id"),
                            obj.optInt("elo_id"),
                            obj.optInt("u_id"),
                            obj.optInt("is_show"),
                            obj.optString("create_time"),
                            obj.optString("userId"),
                            obj.optString("userName"),
                            obj.optString("userHead"),
                            obj.optString("userNickname"));
                    listP.add(praise);
                }

                Comment comment;
                JSONArray commentArray = pageMapObj.optJSONArray("c");
                List<Comment> listC = new ArrayList<>();
                for (int i = 0; i < (commentArray != null ? commentArray.length() : 0); i++) {
                    JSONObject obj = commentArray.getJSONObject(i);
                    comment = new Comment(obj.optInt("id"),
                            obj.optInt("elo_id"),
                            obj.optInt("u_id"),
                            obj.optInt("is_show"),
                            obj.optString("content"),
                            obj.optString("create_time"),
                            obj.optString("userId"),
                            obj.optString("userName"),
                            obj.optString("userHead"),
                            obj.optString("userNickname"),
                            obj.optInt("to_uid"),
                            obj.optString("to_userHead"),
                            obj.optString("to_userId"),
                            obj.optString("to_userName"),
                            obj.optString("to_userNickname"));
                    listC.add(comment);
                }

                Photo photo;
                JSONArray picArray = pageMapObj.optJSONArray("pic");
                List<Photo> listPic = new ArrayList<>();
                for (int i = 0; i < (picArray != null ? picArray.length() : 0); i++) {
                    JSONObject obj = picArray.getJSONObject(i);
                    photo = new Photo(obj.optInt("id"),
                            obj.optInt("info_id"),
                            obj.optString("pic_path"),
                            obj.optString("thum_path"),
                            obj.optString("description"),
                            obj.optInt("is_show"),
                            obj.optString("create_time"));
                    listPic.add(photo);
                }


                // Photos of the forwarded original post, empty when the entry has none.
                JSONArray repicArray = pageMapObj.optJSONArray("rePic");
                List<Photo> relistPic = new ArrayList<>();
                for (int i = 0; i < (repicArray != null ? repicArray.length() : 0); i++) {
                    JSONObject obj = repicArray.getJSONObject(i);
                    photo = new Photo(obj.optInt("id"),
                            obj.optInt("info_id"),
                            obj.optString("pic_path"),
                            obj.optString("thum_path"),
                            obj.optString("description"),
                            obj.optInt("is_show"),
                            obj.optString("create_time"));
                    relistPic.add(photo);
                }

                // Arguments go in the order post, photos, comments, praises, forwarded photos.
                pageMap = new PageMap(dyInfo, listPic, listC, listP, relistPic);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pageMap;
    }

    /**
     * Builds a flat list of posts, each with its author, from pageObj.list, without praises,
     * comments or photos.
     */
    public List<DyInfo> getList(JSONObject pageObj) {
        List<DyInfo> list = null;
        try {
            // The list is created before anything can fail, so the result is never null.
            list = new ArrayList<>();

            JSONArray elopObj = pageObj.optJSONArray("list");
            // If list is missing, the null array throws here and is silently caught, so the result
            // is an empty list; an error part way through returns the posts read so far.
            for (int i = 0; i < elopObj.length(); i++) {
                JSONObject obj = elopObj.getJSONObject(i);
                DyInfo dyInfo = new DyInfo();
                dyInfo.setId(obj.optInt("id"));
                dyInfo.setuId(obj.optInt("u_id"));
                dyInfo.setContent(obj.optString("content"));
                dyInfo.setDescription(obj.optString("description"));
                dyInfo.setCommentNum(obj.optInt("comment_num"));
                dyInfo.setPraiseNum(obj.optInt("praise_num"));
                dyInfo.setCreateTime(obj.optString("create_time"));

                UserEntity mUserEntity = new UserEntity(obj.optInt("u_id"),
                        obj.optString("userId"),
                        obj.optString("userName"),
                        obj.optString("userNickname"),
                        obj.optString("userHead"));
                dyInfo.setUserEntity(mUserEntity);
                list.add(dyInfo);
            }
        } catch (Exception e) {

        }
        return list;
    }


    /**
     * Null after a 1012 parse whose result is not "1", and null before any 1012 parse.
     */
    public DYMessage get_DynamicMessage() {
        return mDYMessage;
    }

    /**
     * Holds the last successful 1010 page or 1011 detail; null until one of them succeeds.
     */
    public DyInfoPageResultData getmDyInfos() {
        return mDyInfos;
    }

    public void setmDyInfos(DyInfoPageResultData mDyInfos) {
        this.mDyInfos = mDyInfos;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public PageBean getPage() {
        return page;
    }

    public void setPage(PageBean page) {
        this.page = page;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public DyInfo getmDyInfo() {
        return mDyInfo;
    }

    public void setmDyInfo(DyInfo mDyInfo) {
        this.mDyInfo = mDyInfo;
    }

    public List<Photo> getmPhotos() {
        return mPhotos;
    }

    public void setmPhotos(List<Photo> mPhotos) {
        this.mPhotos = mPhotos;
    }

    /**
     * Photos of the forwarded original post, set on the nested detail instance.
     */
    public List<Photo> getrePhotos() {
        return rePhotos;
    }

    public void setrePhotos(List<Photo> mPhotos) {
        this.rePhotos = mPhotos;
    }

    public List<Comment> getmComments() {
        return mComments;
    }

    public void setmComments(List<Comment> mComments) {
        this.mComments = mComments;
    }

    public List<Praise> getmPraises() {
        return mPraises;
    }

    public void setmPraises(List<Praise> mPraises) {
        this.mPraises = mPraises;
    }

}
