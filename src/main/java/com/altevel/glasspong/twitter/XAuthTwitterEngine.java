/*
 * Wraps twitter4j for xAuth login and posting. exchangeAccessTokenForUsername trades a username
 * and password for an access token, and tweetWithAccessToken posts with a token and secret read
 * from the private "token" preferences file. isAuthorized and clearAccessToken check and erase
 * those same two keys, and consumerKey and consumerSecret must be assigned before either network
 * call.
 */
package com.altevel.glasspong.twitter;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

public class XAuthTwitterEngine {

	public Context _context;
	public String consumerKey;
	public String consumerSecret;

	public XAuthTwitterEngine(Context context) {
		_context = context;
	}

	public AccessToken exchangeAccessTokenForUsername(String user_id, String user_pass) throws TwitterException{
		ConfigurationBuilder conf = new ConfigurationBuilder();

		// ConsumerKey と ConsumerSecretを指定
		conf.setOAuthConsumerKey(consumerKey);
		conf.setOAuthConsumerSecret(consumerSecret);

		// コンフィギュレーションをセットしてTwitterFactoryを取得
		TwitterFactory twitterfactory = new TwitterFactory(conf.build());
		// The returned token is not saved here; tweetWithAccessToken only sees it once it is
		// stored under token and tokenSecret.
		Twitter twitter = twitterfactory.getInstance();    

		// xauth exchangeのレスポンス。失敗するとTwitterExceptionを発生する
		return twitter.getOAuthAccessToken(user_id, user_pass);
	}

	public void tweetWithAccessToken(String status) throws TwitterException{
		ConfigurationBuilder conf = new ConfigurationBuilder();

		// ConsumerKey と ConsumerSecretを指定
		conf.setOAuthConsumerKey(consumerKey);
		conf.setOAuthConsumerSecret(consumerSecret);

		// プリファレンスからアクセストークンを取得する
		SharedPreferences pref = _context.getSharedPreferences("token", Context.MODE_PRIVATE);     
		String mAccessToken = pref.getString("token", null);
		String mAccessTokenSecret = pref.getString("tokenSecret", null);

		// 保存トークンを使ってAccessTokenインスタンスを生成
		AccessToken token = new AccessToken(mAccessToken, mAccessTokenSecret);

		// コンフィギュレーションとAccessTokenをもとにTwitterFactoryを取得
		TwitterFactory twitterfactory = new TwitterFactory(conf.build());
		// A new Twitter instance is built for every post, so a changed consumer key or stored
		// token applies on the next call.
		Twitter twitter = twitterfactory.getInstance(token);

		// ツイートを実行
		twitter.updateStatus(status);      
	}

	public boolean isAuthorized() {
		SharedPreferences pref = _context.getSharedPreferences("token", Context.MODE_PRIVATE);     
		String mAccessToken = pref.getString("token", null);
		String mAccessTokenSecret = pref.getString("tokenSecret", null);
		return ( (mAccessToken!=null) && mAccessTokenSecret!=null);
	}

	public void clearAccessToken() {
		SharedPreferences pref = _context.getSharedPreferences("token", Context.MODE_PRIVATE);     
		SharedPreferences.Editor editor = pref.edit();
		// Putting null removes the key, so isAuthorized returns false afterwards; commit writes
		// synchronously.
		editor.putString("token",null);
		editor.putString("tokenSecret",null);
		editor.commit();
	}
}
