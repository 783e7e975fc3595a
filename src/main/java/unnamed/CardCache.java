/*
 * Process-wide two-level cache of card descriptions: a bucket key selects a CardBucket, and a card
 * key selects the entry inside it. putCard creates the bucket on demand, getCard returns null when
 * either level is absent, and removeBucket drops a whole bucket at once. None of the methods
 * synchronise, so callers share it from one thread at a time or add their own locking.
 */
package unnamed;

import android.support.annotation.Nullable;

import com.cmcm.cmgame.gamedata.bean.BaseCardDescInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 卡片缓存
 */
public class CardCache {

    private CardCache() {}

    /**
     * Holder idiom: the instance is created on the first getInstance call, under the JVM's
     * class-initialisation guarantee.
     */
    private static final class InstanceHolder {
        private static final CardCache instance = new CardCache();
    }

    public static CardCache getInstance() {
        return InstanceHolder.instance;
    }

    private Map<String, CardBucket> buckets = new HashMap<>();

    /**
     * 获取缓存项目
     *
     * @param bucketKey 缓存key
     * @param cardKey 卡片key
     * @param <T> 类型
     * @return 实例
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends BaseCardDescInfo> T getCard(String bucketKey, String cardKey) {
        T t = null;
        CardBucket bucket = buckets.get(bucketKey);
        if (bucket != null) {
            t = bucket.getCard(cardKey);
        }
        return t;
    }


    /**
     * 填充到缓存中去
     *
     * @param bucketKey 缓存容器key
     * @param cardKey 子项key
     * @param card 实例
     * @param <T> 类型
     */
    <T extends BaseCardDescInfo> void putCard(String bucketKey, String cardKey, T card) {
        // ensureBucket has just added a bucket if none existed, so this lookup always finds one
        // and the null check never skips the put.
        ensureBucket(bucketKey);
        CardBucket bucket = buckets.get(bucketKey);
        if (bucket != null) {
            bucket.putCard(cardKey, card);
        }
    }



    private void ensureBucket(String key) {
        if (buckets.containsKey(key)) {
            return;
        }
        buckets.put(key, new CardBucket());
    }

    /**
     * 移除缓存
     *
     * @param key 缓存容器key
     */
    public void removeBucket(String key) {
        // Every card under this bucket key goes at once; later gets return null until a putCard
        // recreates the bucket.
        buckets.remove(key);
    }
}
