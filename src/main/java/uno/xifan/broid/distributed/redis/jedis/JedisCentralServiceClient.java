/*
 * Issues node ids and sequence numbers from per-namespace Redis counters, masking each result to
 * the requested bit width. Single sequence numbers and sequence blocks share one "broid:seq:"
 * counter, so they draw from the same run. Each call borrows a pooled connection that
 * try-with-resources returns.
 */
package uno.xifan.broid.distributed.redis.jedis;

import java.util.Objects;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

import uno.xifan.broid.distributed.api.CentralServiceClient;

public class JedisCentralServiceClient implements CentralServiceClient {
  private final JedisPool pool;

  public JedisCentralServiceClient(JedisPool pool) {
    this.pool = Objects.requireNonNull(pool, "pool");
  }

  @Override
  public long allocateNodeId(String namespace, int bits) {
    String key = "broid:node:" + namespace;
    try (Jedis jedis = pool.getResource()) {
      String val = jedis.get(key);
      if (val != null) return jedis.incr(key) & mask(bits);
      // A fresh counter is seeded from the clock and thread id rather than from zero.
      long candidate = (System.nanoTime() ^ Thread.currentThread().getId()) & mask(bits);
      jedis.setnx(key, Long.toString(candidate));
      // Setnx seeds the key only once; incr then gives each caller, concurrent ones too, its own id.
      return jedis.incr(key) & mask(bits);
    }
  }

  @Override
  public long nextSequence(String namespace, int bits) {
    String key = "broid:seq:" + namespace;
    try (Jedis jedis = pool.getResource()) {
      // INCR returns the new value, so the first sequence handed out is 0.
      long value = jedis.incr(key) - 1;
      return value & mask(bits);
    }
  }

  @Override
  public SequenceRange allocateSequenceBlock(String namespace, long blockSize, int bits) {
    if (blockSize <= 0) throw new IllegalArgumentException("blockSize must be > 0");
    String key = "broid:seq:" + namespace;
    try (Jedis jedis = pool.getResource()) {
      // Counter at 0 with blockSize 10: INCRBY gives 10, so end is 9 and start is 0.
      long end = jedis.incrBy(key, blockSize) - 1;
      long start = end - blockSize + 1;
      long bitMask = mask(bits);
      long mStart = start & bitMask;
      long mEnd = end & bitMask;
      // With 4 bits, 12..17 masks to 12 and 1, so the end becomes 15.
      if (mEnd < mStart) mEnd = bitMask; // wrapped; clamp to the largest masked value
      return new SequenceRange(mStart, mEnd);
    }
  }

  private static long mask(int bits) {
    // A Java shift by 64 acts as a shift by 0, hence the full-width case; 3 bits gives 7.
    return bits >= 64 ? -1L : ((1L << bits) - 1L);
  }
}
