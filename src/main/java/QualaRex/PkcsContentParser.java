/*
 * Encodes and decodes a tag-48 structure holding a content-type value followed by an optional
 * block tagged 0xA0. When decoding, the content-type string chooses which decoder reads that
 * block, and unknown strings throw CodedException 224.
 */
package QualaRex;

class PkcsContentParser extends BerDecoder2 {
   DsaSignerAdapter contentType = new DsaSignerAdapter();
   ConstructedBlock  signedData = new ConstructedBlock (0xA0);
   private DataSink provider;

   public PkcsContentParser() {
      tag = 48;
   }

   public PkcsContentParser (DataSink provider) {
      this.provider = provider;
      this.tag = 48;
   }

   @Override
   public void encode (BerCodec writer) throws CodedException {
      // The content type and, when present, the block are written into a separate codec so the tag
      // can wrap them.
      BerCodec dw = new BerCodec();
      contentType.encode (dw);
      if (signedData.isPresent())
         signedData.encode (dw);
      dw.writeTag (tag);
      writer.writeBytes (dw.toBytes()); 
   }

   @Override
   protected int decodeContent (byte[] source, int pos) {
      pos = contentType.decode (source, pos);
      if (contentType.complete) {
         int contentLen = contentType.headerLength + contentType.contentLength;
         // With indefinite length, two zero bytes right after the content type mean
         // end-of-contents. When fewer than two bytes remain, the current position is returned
         // before any check.
         if (indefinite) {
            if (pos + 1 >= source.length) {
               return pos;
            }
            //test for 2 nulls at end of contents
            if (readByte (source, pos) == 0 && readByte (source, pos + 1) == 0) {
               signedData.setDefiniteLength (false);
            }
         } else {
            // With definite length, content-type bytes that fill the structure leave no room for
            // the block. For example, header 2 plus content 9 against contentLength 11 flags the
            // block.
            if (contentLen >= contentLength) {
               signedData.setDefiniteLength (false);
            }
         }
         
         // Five identifier strings each select a decoder for the block, and any other identifier
         // throws.
         if (signedData.isPresent()) {
            if (contentType.value.equals ("1.2.840.113549.1.7.3")) {
               pos = signedData.decodeContent (source, pos, new BerDecoder2 ());
            } else if (contentType.value.equals ("1.2.840.113549.1.7.2")) {
               pos = signedData.decodeContent (source, pos, new RecordHeaderBlock (provider));
            } else if (contentType.value.equals ("1.2.840.113549.1.7.1")) {
               pos = signedData.decodeContent (source, pos, new ChunkedBodyFilter (provider));
            } else if (contentType.value.equals ("1.2.840.113549.1.9.16.1.9")) {
               pos = signedData.decodeContent (source, pos, new ChainedCodec2 (provider));
            } else if(contentType.value.equals ("1.2.840.113549.1.7.6")) {
               pos = signedData.decodeContent (source, pos, new BerDecoder2());
            } else {
               throw new CodedException (224, 
                   "Unrecognized Content-Type object identifier " + contentType.value);
            }
         }
         // End-of-contents is skipped only once the block is complete or absent. Otherwise the
         // partial position is returned.
         if (signedData.isPresent()) {
            if (signedData.complete) {
               return skipEndOfContents (source, pos);
            } else {
               return pos;
            }
         } else {
            return skipEndOfContents (source, pos);
         }
      }
      // The content type is still incomplete here, so only its progress is reported.
      return pos;
   }

}
