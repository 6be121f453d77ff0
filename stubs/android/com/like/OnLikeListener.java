/*
 * Stand-in for the LikeButton library (com.like), which no registry here serves: told when a
 * tap on a LikeButton likes or un-likes it.
 */
package com.like;

public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
