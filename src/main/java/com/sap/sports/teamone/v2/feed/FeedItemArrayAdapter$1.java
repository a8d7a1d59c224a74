/*
 * A set of Unicode blocks, filled once in the constructor, that covers surrogates, general
 * punctuation, symbols, pictographs, emoticons, dingbats, geometric shapes, variation selectors
 * and private-use areas. A caller can check Character.UnicodeBlock.of against it to see whether a
 * character falls in one of these blocks.
 */
package com.sap.sports.teamone.v2.feed;

import java.util.HashSet;

class FeedItemArrayAdapter$1 extends HashSet<Character.UnicodeBlock> {

  public FeedItemArrayAdapter$1() {
    this.add(Character.UnicodeBlock.HIGH_SURROGATES);
    this.add(Character.UnicodeBlock.LOW_SURROGATES);
    this.add(Character.UnicodeBlock.GENERAL_PUNCTUATION);
    this.add(Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS);
    this.add(Character.UnicodeBlock.MISCELLANEOUS_SYMBOLS_AND_PICTOGRAPHS);
    this.add(Character.UnicodeBlock.MISCELLANEOUS_TECHNICAL);
    this.add(Character.UnicodeBlock.EMOTICONS);
    this.add(Character.UnicodeBlock.DINGBATS);
    this.add(Character.UnicodeBlock.GEOMETRIC_SHAPES);
    this.add(Character.UnicodeBlock.VARIATION_SELECTORS);
    this.add(Character.UnicodeBlock.VARIATION_SELECTORS_SUPPLEMENT);
    this.add(Character.UnicodeBlock.PRIVATE_USE_AREA);
    this.add(Character.UnicodeBlock.HIGH_PRIVATE_USE_SURROGATES);
  }
}
