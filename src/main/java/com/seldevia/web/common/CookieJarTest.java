/*
 * Runs a console round trip through CookieJar's package-private compress and decompress helpers
 * over a fixed array of sample strings, printing for each sample its raw length, the ratio of
 * encoded length to raw length, and whether the text came back intact. The class sits in the same
 * package as CookieJar because both helpers have default access and could not be called from
 * elsewhere. Each sample goes through compress, which deflates its UTF-8 bytes and encodes them
 * with PseudoBase64, and then straight back through decompress, with no CookieJar instance,
 * request cookies or CookieMap involved. No state is shared between iterations, so samples can be
 * added or reordered without affecting the others.
 */
package com.seldevia.web.common;

/**
 * Holds only a static entry point with no test annotations and no assertions, so a failed round
 * trip shows up only as a printed false or as an exception that ends the run.
 */
public class CookieJarTest
{

  /**
   * The args array is ignored; everything the run needs is the literal array below, and the output
   * goes to standard out in the same order as that array.
   */
  public static void main(String[] args)
  {
    // Samples range from one long unbroken value and the 8-character word test1213, through that
    // word repeated eight times (64 characters, since the trailing empty string adds nothing), to
    // preference-like text whose segment is repeated three times, four times and then many times.
    // Deflate encodes repeated runs compactly, so these samples show how the ratio responds to
    // repetition, which bears on the 4096-character limit that CookieMap.writeCookie checks
    // against the encoded value. The equals signs, spaces and the empty-value marker inside them
    // are not parsed here; only CookieMap.deserialize splits text on the separator and on the
    // first equals sign.
    String[] input = {
        "DM_TICKET=AAAAAQAAAMAAAAABQh0poUIdKs0AAAA4b3JhNTN3ZGsAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAdGVzdCB1c2VyIC0gdHVzZXIxAAAAAAAAAAAAAAAAAAAAcGxlaXRlc3gwNS1zdDUAAAAAAAAAAAAAAAAAAAAAAAAAb3JhNTN3ZGsAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAcGxlaXRlc3gwNS1zdDUAAAAAAAAAAAAAAAAAAAAAAAAAAAAAMHFTR3QrNDQrVjFkanAybUJub2g4d1dzQm5aM3E0Y0Ira0JoVk1VMG5CR1lKZm5RS2pVNGV3PT0=",
        "test1213",
        "test1213" +
                "test1213" +
                "test1213" +
                "test1213" +
                "test1213" +
                "test1213" +
                "test1213" +
                "test1213" +
                "",
        "visiblerepositories:1489," +
                "ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "",
        "visiblerepositories:1489," +
                "ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "",
        "visiblerepositories:1489," +
                "ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." +
                "visiblerepositories:1489,ora53wdkcomponent[id=login].username" +
                "tuser1" +
                "application.authentication.domain" +
                "__EMPTYTPME__ application.authentication.docbase" +
                "ora53wdkapplication.accessibility.alttextenabled" +
                "falseapplication." + "",
    };


    // One pass per sample with an index rather than a for-each, though the index is used only to
    // read input; each pass is independent, so a sample that throws stops the run before the later
    // samples are printed.
    for(int i = 0; i < input.length; i++)
    {
      // The result is the same encoded form that CookieMap.serialize builds before handing it to
      // writeCookie, so its length here is the length that would be checked against the cookie
      // limit. If the underlying stream reports an IOException, compress rethrows it wrapped in
      // WrapperRuntimeException, which main does not catch.
      String compressed = CookieJar.compress(input[i]);
      // The lengths are cast to double so the division keeps its fraction: if a 64-character
      // sample encoded to 40 characters this would print 0.625, while integer division would print
      // 0. A ratio above 1 means the encoded text is longer than the raw text, which short inputs
      // can produce because the compressed stream carries fixed overhead. The length counted is in
      // Java characters, not UTF-8 bytes; the samples here are plain ASCII, so both counts agree.
      // print is used without a newline so the round-trip result lands on the same output line.
      System.out.print("Length:" + input[i].length()
              + "," + ((double)compressed.length()) / ((double)input[i].length())
              + ", "
      );
      // Before decoding, decompress turns every space in its argument into a plus sign, because a
      // plus in encoded cookie text can arrive as a space; this touches only the encoded string,
      // so spaces inside the sample's plain text, such as the one before
      // application.authentication.docbase, survive because they were deflated into bytes. It then
      // decodes with PseudoBase64, inflates in 1024-byte reads while the inflater reports
      // available input, and rebuilds the string from the collected bytes as UTF-8.
      String decompressed = CookieJar.decompress(compressed);
      // The comparison uses equalsIgnoreCase, so true means the decompressed text matches the
      // input apart from letter case. Together with the print above, each sample yields one line
      // of the form Length:64,0.625, Decompress:true, with the actual numbers depending on the
      // sample and its encoding.
      System.out.println("Decompress:" + input[i].equalsIgnoreCase(decompressed));
    }

  }


}
