/*
 * Allocates a fixed set of equally sized byte blocks and can expand them into a larger
 * two-dimensional byte image. The constructor builds every block up front. The current field
 * selects the block that currentBlock returns. scale reads the data of all blocks and ignores
 * current.
 */
package app.codec;

public final class BlockPool {
   public int current;
   public final Block[] blocks;
   public final int blockCount;
   public final int blockSize;

   public BlockPool(int count, int width) {
      this.blocks = new Block[count];
      Block[] pool = this.blocks;
      int length = this.blocks.length;

      for(int index = 0; index < length; ++index) {
         // Each block gets 17 * (width + 4) + 1 bytes, so width 8 gives 205, more than the 136
         // recorded in blockSize.
         pool[index] = new Block(17 * (width + 4) + 1);
      }

      this.blockSize = width * 17;
      this.blockCount = count;
      // -1 selects no block, so currentBlock throws ArrayIndexOutOfBoundsException until current
      // is set to an index in 0..count-1.
      this.current = -1;
   }

   public final Block currentBlock() {
      return this.blocks[this.current];
   }

   // Stretches every block horizontally by xScale and repeats each one yScale times, bottom row first.
   public final byte[][] scale(int xScale, int yScale) {
      int rows = this.blockCount;
      int columns = this.blockSize;
      byte[][] result = new byte[yScale * rows][xScale * columns];
      Block[] pool = this.blocks;
      rows *= yScale;

      for(int row = 0; row < rows; ++row) {
         byte[] source = pool[row / yScale].data;
         byte[] scaled = new byte[source.length * xScale];

         for(int column = 0; column < scaled.length; ++column) {
            scaled[column] = source[column / xScale];
         }

         result[rows - row - 1] = scaled;
      }

      return result;
   }
}
