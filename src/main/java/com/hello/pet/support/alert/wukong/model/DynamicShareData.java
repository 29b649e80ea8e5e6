package com.hello.pet.support.alert.wukong.model;

/**
 * What a share carries: who shares what, and the card's title, text and picture. Unset fields are
 * empty. Written in Java so callers may use either property syntax or the accessors.
 */
public class DynamicShareData {
    /** The sharing user's id. */
    private String shareUserId = "";
    /** What is shared: "0" plain content, "1" a picture post, "2" a video post, "3" a cat house. */
    private String shareType = "";
    /** The block kind shared: "1" live, "2" picture, "3" video. */
    private String blockType = "";
    /** The id of the shared post or cat house. */
    private String businessId = "";
    private String catHouseId = "";
    private String catHouseName = "";
    /** The card title. */
    private String title = "";
    /** The card description. */
    private String desc = "";
    /** The mini program page the share comes from. */
    private String fromPageId = "";
    /** The channel, as traced. */
    private String shareForm = "";
    private String appVersion = "";
    /** The share page domain that the query is joined to. */
    private String shareUrl = "";
    /** The picture the card shows. */
    private String imgPath = "";
    /** "0" release, "2" preview. */
    private String miniProgramType = "";
    private String shareSwitchType = "";
    /** Where the share starts: "1" picture block, "2" video block, "3" pet circle. */
    private String source = "";
    /** The love coins a friend's first feed earns the sharer. */
    private String configInvitedFeedFirst = "";
    private String mainSubtitleSwitch = "";

    public String getShareUserId() {
        return shareUserId;
    }

    public void setShareUserId(String shareUserId) {
        this.shareUserId = shareUserId;
    }

    public String getShareType() {
        return shareType;
    }

    public void setShareType(String shareType) {
        this.shareType = shareType;
    }

    public String getBlockType() {
        return blockType;
    }

    public void setBlockType(String blockType) {
        this.blockType = blockType;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getCatHouseId() {
        return catHouseId;
    }

    public void setCatHouseId(String catHouseId) {
        this.catHouseId = catHouseId;
    }

    public String getCatHouseName() {
        return catHouseName;
    }

    public void setCatHouseName(String catHouseName) {
        this.catHouseName = catHouseName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getFromPageId() {
        return fromPageId;
    }

    public void setFromPageId(String fromPageId) {
        this.fromPageId = fromPageId;
    }

    public String getShareForm() {
        return shareForm;
    }

    public void setShareForm(String shareForm) {
        this.shareForm = shareForm;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getImgPath() {
        return imgPath;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public String getMiniProgramType() {
        return miniProgramType;
    }

    public void setMiniProgramType(String miniProgramType) {
        this.miniProgramType = miniProgramType;
    }

    public String getShareSwitchType() {
        return shareSwitchType;
    }

    public void setShareSwitchType(String shareSwitchType) {
        this.shareSwitchType = shareSwitchType;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getConfigInvitedFeedFirst() {
        return configInvitedFeedFirst;
    }

    public void setConfigInvitedFeedFirst(String configInvitedFeedFirst) {
        this.configInvitedFeedFirst = configInvitedFeedFirst;
    }

    public String getMainSubtitleSwitch() {
        return mainSubtitleSwitch;
    }

    public void setMainSubtitleSwitch(String mainSubtitleSwitch) {
        this.mainSubtitleSwitch = mainSubtitleSwitch;
    }
}
