package com.dormeza.social;

/**
 * Permissions that loginWithFacebook asks for. The read permissions cover what the library reads
 * (birthday in getUserDetails, me/likes, me/friends); the publish ones are those that postPhoto,
 * postScore, deleteScore and autoPostMessageOnWall check before posting.
 */
class SessionManager
{
	/**
	 * Email is not here. getUserDetails asks for it only when its flag is true.
	 */
	static final String PERMISSION_ARRAY_READ[] =
		{
			"user_birthday",
			"user_likes",
			"user_friends"
		};
	
	static final String PERMISSION_ARRAY_PUBLISH[] =
		{
			"publish_actions",
			"publish_stream"
		};
}
