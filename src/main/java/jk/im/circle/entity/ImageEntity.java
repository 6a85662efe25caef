/*
 * Holds one image attached to a post as a row of the "image" table: server ids, remote and local
 * URLs and the creation time, mapped through the dhroid @Column annotations. It also carries an
 * in-memory Bitmap, a boolean flag and an int id, none of which has a @Column annotation.
 * GetPostThread fills photoId, url, smallUrl, postId, userId and createdAt and passes the entity
 * to ImageHelper.updateImage.
 */
package jk.im.circle.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

import net.duohuo.dhroid.db.ann.Column;
import net.duohuo.dhroid.db.ann.Entity;
import net.duohuo.dhroid.db.ann.NoColumn;

@SuppressWarnings("serial")
@Entity(table = "image")
public class ImageEntity implements Serializable,Comparable<ImageEntity>{

	@NoColumn
	public static final long serialVersionUID = 1L;

	/**
	 * Primary key column. It stays null until set, and setId is the only setter for it.
	 */
	@Column(pk = true)
	public Long id;

	public Bitmap bitMap;

	/**
	 * A plain flag set through the boolean overload of setBitMap. Nothing here ties it to whether
	 * bitMap is null.
	 */
	public boolean isBitMap;
	
	@Column(name="photoId")
	public String photoId;
	
	@Column(name="userId")
	public String userId;
	
	@Column(name="postId")
	public String postId;
	
	@Column(name="smallLocalUrl")
	public String smallLocalUrl;
	
	@Column(name="localUrl")
	public String localUrl;
	
	@Column(name="url")
	public String url;
	
	@Column(name="smallUrl")
	public String smallUrl;
	
	@Column(name="createdAt")
	public String createdAt;
	
	@Column(name="currentClientId")
	public String currentClientId;
	
	
	
	public int imageId;

	public void setId(Long id) {
		this.id = id;
	}

	public Bitmap getBitMap() {
		return bitMap;
	}

	public void setBitMap(Bitmap bitMap) {
		this.bitMap = bitMap;
	}

	public boolean isBitMap() {
		return isBitMap;
	}

	/**
	 * Overloads setBitMap. The argument's static type picks the method: a boolean sets the
	 * isBitMap flag, and a Bitmap sets the image.
	 */
	public void setBitMap(boolean isBitMap) {
		this.isBitMap = isBitMap;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getSmallLocalUrl() {
		return smallLocalUrl;
	}

	public void setSmallLocalUrl(String smallLocalUrl) {
		this.smallLocalUrl = smallLocalUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSmallUrl() {
		return smallUrl;
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public String getCurrentClientId() {
		return currentClientId;
	}

	public void setCurrentClientId(String currentClientId) {
		this.currentClientId = currentClientId;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		return "ImageEntity [id=" + id + ", bitMap=" + bitMap + ", isBitMap="
				+ isBitMap + ", photoId=" + photoId + ", userId=" + userId
				+ ", postId=" + postId + ", smallLocalUrl=" + smallLocalUrl
				+ ", localUrl=" + localUrl + ", url=" + url + ", smallUrl="
				+ smallUrl + ", createdAt=" + createdAt + ", currentClientId="
				+ currentClientId + "]";
	}

	/**
	 * Returns 0 for every pair, so all images rank equal. A stable sort such as Collections.sort
	 * therefore leaves a list in its input order.
	 */
	@Override
	public int compareTo(ImageEntity another) {
		return 0;
	}
	
	
}
