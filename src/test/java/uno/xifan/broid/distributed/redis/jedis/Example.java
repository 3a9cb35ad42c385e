/*
 * Command-line demo that connects to a local Redis and prints one node id, one sequence value and
 * one sequence block, all from the same namespace and bit width.
 */
package uno.xifan.broid.distributed.redis.jedis;

import redis.clients.jedis.JedisPool;

// Usage: Example <namespace> <bits> <blockSize>, against Redis on localhost:6379.
public class Example {
  public static void main(String[] args) {
    String namespace = args[0];
    int bits = Integer.parseInt(args[1]);
    // Try-with-resources closes the pool once the three calls finish or one of them throws.
    try (JedisPool pool = new JedisPool("localhost", 6379)) {
      JedisCentralServiceClient client = new JedisCentralServiceClient(pool);
      System.out.println("node id: " + client.allocateNodeId(namespace, bits));
      System.out.println("sequence: " + client.nextSequence(namespace, bits));
      System.out.println("block: " + client.allocateSequenceBlock(namespace, Long.parseLong(args[2]), bits));
    }
  }
}
