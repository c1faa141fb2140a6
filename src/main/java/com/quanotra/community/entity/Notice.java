/*
 * Carries one notice or news item. Besides id, type, kind, section, title, short content,
 * publisher name, publish date, comment switch, image, source marker, survey flag and URLs, it
 * holds a start and end date. Because of those two fields, one object can describe both a stored
 * item and a date-range filter. Every field is a string with a matching getter and setter, and no
 * value is checked or derived.
 */
package com.quanotra.community.entity;

public class Notice {

    /**
     * The id and the type, kind and section fields below have no comments and are stored as given.
     */
    private String notifyId;
    private String notifyType;
    /**
     * Named notifyerType; its accessors keep that spelling.
     */
    private String notifyerType;
    private String notifyKind;
    private String notifySection;
    private String notifyTitle;
    private String simpleContent;
    private String notifyUserName;
    private String publishDate; //最后发布时间
    /**
     * A text switch rather than a boolean, so its values depend on whoever fills it.
     */
    private String isComment;   //是否允许评论
    private String newsImgUrl;  //新闻图片
	/**
	 * Marks whether the item comes from the property office or a merchant; the accepted values are
	 * not defined here.
	 */
	private String wyId;        //记录是物业还是商家公告
    /**
     * Start of the filter range; this and publishEDate are text, so ordering them as dates needs
     * parsing first.
     */
    private String publishSDate; //筛选日期起始
    private String publishEDate; //筛选日期结束
    /**
     * Separates image news from plain notices; any value is stored as given.
     */
    private String onlyImgNews; //记录是新闻资讯还是通知公告
    /**
     * Paired with docUrl, which holds the question address when this marks a survey.
     */
    private String ifQues; //记录是否是问卷调查
    private String docUrl; //记录问卷调查问题的URL地址
    private String htmlUrl; //记录HTML页面跳转的URL地址
    /**
     * Stored as text, so a count needs parsing before any arithmetic.
     */
    private String commentNum; //记录评论数量
    public String getNotifyId() {
        return notifyId;
    }
    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }
    public String getNotifyType() {
        return notifyType;
    }
    public void setNotifyType(String notifyType) {
        this.notifyType = notifyType;
    }
    public String getNotifySection() {
        return notifySection;
    }
    public void setNotifySection(String notifySection) {
        this.notifySection = notifySection;
    }
    public String getNotifyTitle() {
        return notifyTitle;
    }
    public void setNotifyTitle(String notifyTitle) {
        this.notifyTitle = notifyTitle;
    }
    public String getSimpleContent() {
        return simpleContent;
    }
    public void setSimpleContent(String simpleContent) {
        this.simpleContent = simpleContent;
    }
    public String getPublishDate() {
        return publishDate;
    }
    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }
    public String getIsComment() {
        return isComment;
    }
    public void setIsComment(String isComment) {
        this.isComment = isComment;
    }
    public String getNewsImgUrl() {
        return newsImgUrl;
    }
    public void setNewsImgUrl(String newsImgUrl) {
        this.newsImgUrl = newsImgUrl;
    }
    public String getNotifyKind() {
        return notifyKind;
    }
    public void setNotifyKind(String notifyKind) {
        this.notifyKind = notifyKind;
    }
    /**
     * Getter spelling follows the field, so the bean property is notifyerType.
     */
    public String getNotifyerType() {
        return notifyerType;
    }
    public void setNotifyerType(String notifyerType) {
        this.notifyerType = notifyerType;
    }

	public String getNotifyUserName() {
		return notifyUserName;
	}

	public void setNotifyUserName(String notifyUserName) {
		this.notifyUserName = notifyUserName;
	}

	public String getWyId() {
		return wyId;
	}

	public void setWyId(String wyId) {
		this.wyId = wyId;
	}

	public String getPublishSDate() {
		return publishSDate;
	}

	public void setPublishSDate(String publishSDate) {
		this.publishSDate = publishSDate;
	}

	public String getPublishEDate() {
		return publishEDate;
	}

	public void setPublishEDate(String publishEDate) {
		this.publishEDate = publishEDate;
	}

	/**
	 * Returns the raw marker; no default is set, so it is null until assigned.
	 */
	public String getOnlyImgNews() {
		return onlyImgNews;
	}

	public void setOnlyImgNews(String onlyImgNews) {
		this.onlyImgNews = onlyImgNews;
	}

	public String getIfQues() {
		return ifQues;
	}

	public void setIfQues(String ifQues) {
		this.ifQues = ifQues;
	}

	public String getDocUrl() {
		return docUrl;
	}

	public void setDocUrl(String docUrl) {
		this.docUrl = docUrl;
	}

	public String getHtmlUrl() {
		return htmlUrl;
	}

	public void setHtmlUrl(String htmlUrl) {
		this.htmlUrl = htmlUrl;
	}

	/**
	 * Null until set; callers formatting it as a number must handle that.
	 */
	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}

}
