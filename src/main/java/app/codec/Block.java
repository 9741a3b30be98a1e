/*
 * Pairs a byte array with a mutable position, either wrapping given bytes or allocating zeroed
 * ones.
 */
package app.codec;

public final class Block {
   public final byte[] data;
   public int position;

   public Block(int position, byte[] data) {
      this.position = position;
      this.data = data;
   }

   public Block(int size) {
      this.data = new byte[size];
      this.position = 0;
   }
}
