/*
 * Integration tests for the Redis-backed client against a live local server. JUnit builds a new
 * instance for each test, so each test gets its own random namespace with fresh counters, while
 * all tests share one static pool that is closed after the class.
 */
package uno.xifan.broid.distributed.redis.jedis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.util.UUID;
import org.junit.AfterClass;
import org.junit.Test;
import redis.clients.jedis.JedisPool;
import uno.xifan.broid.distributed.api.CentralServiceClient.SequenceRange;

// Needs Redis on localhost:6379; each test takes a fresh namespace.
public class JedisCentralServiceClientTest {
  private static final JedisPool pool = new JedisPool("localhost", 6379);
  private final JedisCentralServiceClient client = new JedisCentralServiceClient(pool);
  private final String ns = UUID.randomUUID().toString();

  @AfterClass
  public static void closePool() {
    pool.close();
  }

  @Test
  public void nodeIdsDifferAndAreMasked() {
    long id = client.allocateNodeId(ns, 4);
    // Masking with 15 keeps the low 4 bits, so equality means the id fits in 4 bits.
    assertEquals(id & 15, id);
    assertNotEquals(id, client.allocateNodeId(ns, 4));
  }

  @Test
  public void sequenceStartsAtZeroAndWraps() {
    // With 2 bits the values run 0 to 3, and the fifth call wraps back to 0.
    for (long expected : new long[] {0, 1, 2, 3, 0}) assertEquals(expected, client.nextSequence(ns, 2));
  }

  @Test
  public void blocksFollowOnTheSequence() {
    assertEquals(new SequenceRange(0, 9), client.allocateSequenceBlock(ns, 10, 32));
    assertEquals(new SequenceRange(10, 19), client.allocateSequenceBlock(ns, 10, 32));
    // 20..34 wraps under 5 bits, so the end is clamped to 31.
    assertEquals(new SequenceRange(20, 31), client.allocateSequenceBlock(ns, 15, 5));
    // The counter moved by the full 15, to 35, even though the returned end was clamped.
    assertEquals(35, client.nextSequence(ns, 32));
    assertThrows(IllegalArgumentException.class, () -> client.allocateSequenceBlock(ns, 0, 32));
  }
}
