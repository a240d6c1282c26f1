/*
 * Bundles one feed post for display: its DyInfo, two photo lists, comments, praises and a string
 * photo list, plus two flags telling whether the current user has praised or commented. The full
 * constructor derives isPraise by scanning the praise list against Constant.myUser, so that user
 * must be set before constructing. isComment changes only through its setter. The setters replace
 * lists and flags without recomputing isPraise, so replacing mPraises later leaves the flag as it
 * was.
 */
package com.dratetix.gaixuntong.im.bean;

import com.dratetix.gaixuntong.im.Constant;
import com.handmark.pulltorefresh.del.BaseEntity;

import java.io.Serializable;
import java.util.List;

public class PageMap extends BaseEntity implements Serializable {
    private static final long serialVersionUID = -9103319651414361659L;

    private DyInfo dyInfo;
    private List<Photo> mPhotos;
    private List<Photo> rePhotos;
    private List<Comment> mComments;
    private List<Praise> mPraises;
    /**
     * Defaults to false; only the full constructor or setPraise can turn it on.
     */
    private boolean isPraise = false;
    private boolean isComment = false;
    private List<String> mPhotoList;

    public PageMap() {
    }

    /**
     * mPraises must not be null here, since the loop calls size() on it; an empty list leaves
     * isPraise false. The other arguments are only stored.
     */
    public PageMap(DyInfo dyInfo, List<Photo> mPhotos, List<Comment> mComments, List<Praise> mPraises, List<Photo> rePh) {
        this.dyInfo = dyInfo;
        this.mPhotos = mPhotos;
        this.mComments = mComments;
        this.mPraises = mPraises;
        this.rePhotos = rePh;
        // Mark as praised if the current user is among the praisers
        for (int i = 0; i < mPraises.size(); i++) {
            Praise p = mPraises.get(i);
            // Any matching entry sets the flag and later non-matching entries never clear it, e.g.
            // praiser ids 5 and 7 with my id 7 gives true.
            if (p.getuId() == Constant.myUser.getId())
                isPraise = true;
        }
    }

    public DyInfo getDyInfo() {
        return dyInfo;
    }

    public void setDyInfo(DyInfo dyInfo) {
        this.dyInfo = dyInfo;
    }

    public List<Photo> getmPhotos() {
        return mPhotos;
    }

    public void setmPhotos(List<Photo> mPhotos) {
        this.mPhotos = mPhotos;
    }

    public List<Photo> getrePhotos() {
        return rePhotos;
    }

    public void setrePhotos( List<Photo> mPhotos ) {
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

    public boolean isPraise() {
        return isPraise;
    }

    public void setPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public boolean isComment() {
        return isComment;
    }

    public void setComment(boolean isComment) {
        this.isComment = isComment;
    }

    public List<String> getPhotoList () {
        return mPhotoList;
    }

    public void setPhotoList ( List<String> mList ) {
        this.mPhotoList = mList;
    }
}
