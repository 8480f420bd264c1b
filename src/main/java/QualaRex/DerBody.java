package QualaRex;

/**
 * An X.509 certificate: SEQUENCE { tbsCertificate, signatureAlgorithm, signatureValue BIT STRING }.
 * Decoding fills the typed parts below; encoding writes them back in the same order.
 */
class DerBody extends BerDecoder2
{
  TbsCertificate tbsCertificate = new TbsCertificate();
  AlgorithmId signatureAlgorithm = new AlgorithmId();
  /** The signature bits; the first content octet holds the count of unused bits. */
  BerDecoder2 signatureValue = new BerDecoder2();

  public DerBody()
  {
    tag = 48;
    signatureValue.setTag(3);
  }

  @Override
  public void encode(BerCodec output) throws AsnException
  {
    BerCodec content = new BerCodec();
    tbsCertificate.encode(content);
    signatureAlgorithm.encode(content);
    signatureValue.encode(content);
    content.setTag(tagValue());
    output.write(content.toByteArray());
  }

  @Override
  protected int parseContent(byte[] data, int offset)
  {
    offset = tbsCertificate.parse(data, offset);
    if (!tbsCertificate.done)
      return offset;
    offset = signatureAlgorithm.parse(data, offset);
    if (!signatureAlgorithm.done)
      return offset;
    offset = signatureValue.parse(data, offset);
    if (!signatureValue.done)
      return offset;
    return parseEnd(data, offset);
  }

  /**
   * TBSCertificate: [0] version, serial, signature algorithm, issuer, validity, subject, subject
   * public key info, then the optional [1] issuer and [2] subject unique ids and [3] extensions.
   */
  static class TbsCertificate extends BerDecoder2
  {
    Explicit version = new Explicit(0xA0);
    BerDecoder2 serialNumber = new BerDecoder2();
    AlgorithmId signature = new AlgorithmId();
    Name issuer = new Name();
    Validity validity = new Validity();
    Name subject = new Name();
    PublicKeyInfo subjectPublicKeyInfo = new PublicKeyInfo();
    BerDecoder2 issuerUniqueId = new BerDecoder2();
    BerDecoder2 subjectUniqueId = new BerDecoder2();
    /** The [3] extensions; its content is the encoded Extensions SEQUENCE, written when present. */
    BerDecoder2 extensions = new BerDecoder2();

    public TbsCertificate()
    {
      tag = 48;
      serialNumber.setTag(2);
      issuerUniqueId.setTag(0x81);
      subjectUniqueId.setTag(0x82);
      extensions.setTag(0xA3);
    }

    @Override
    public void encode(BerCodec output) throws AsnException
    {
      BerCodec content = new BerCodec();
      if (version.content != null)
        version.encode(content);
      serialNumber.encode(content);
      signature.encode(content);
      issuer.encode(content);
      validity.encode(content);
      subject.encode(content);
      subjectPublicKeyInfo.encode(content);
      if (issuerUniqueId.present)
        issuerUniqueId.encode(content);
      if (subjectUniqueId.present)
        subjectUniqueId.encode(content);
      if (extensions.present)
        extensions.encode(content);
      content.setTag(tagValue());
      output.write(content.toByteArray());
    }

    @Override
    protected int parseContent(byte[] data, int offset)
    {
      // The version is optional; without it the certificate is version 1.
      if (!version.done && !serialNumber.done && offset < data.length && readUnsigned(data, offset) == 0xA0)
      {
        version.content = new Asn1Integer2();
        offset = version.parse(data, offset);
        if (!version.done)
          return offset;
      }
      BerDecoder2[] parts = { serialNumber, signature, issuer, validity, subject, subjectPublicKeyInfo };
      for (int i = 0; i < parts.length; i++)
      {
        offset = parts[i].parse(data, offset);
        if (!parts[i].done)
          return offset;
      }
      // The optional parts follow while content is left; each is known by its tag.
      while (offset < contentStart + contentLength && offset < data.length)
      {
        int next = readUnsigned(data, offset) & ~0x20;
        BerDecoder2 part = next == 0x81 ? issuerUniqueId : next == 0x82 ? subjectUniqueId : next == 0x83 ? extensions : null;
        if (part == null)
          throw new AsnException(446, "Error decoding.");
        part.setCheckTag(false);
        offset = part.parse(data, offset);
        if (!part.done)
          return offset;
      }
      return parseEnd(data, offset);
    }
  }

  /** An explicitly tagged element holding one inner element. */
  static class Explicit extends BerDecoder2
  {
    /** The inner element (here, an Asn1Integer2 version). */
    BerDecoder2 content;

    public Explicit(int explicitTag)
    {
      tag = explicitTag;
    }

    @Override
    public void encode(BerCodec output) throws AsnException
    {
      BerCodec inner = new BerCodec();
      content.encode(inner);
      inner.setTag(tagValue());
      output.write(inner.toByteArray());
    }

    @Override
    protected int parseContent(byte[] data, int offset)
    {
      offset = content.parse(data, offset);
      if (!content.done)
        return offset;
      return parseEnd(data, offset);
    }
  }

  /** AlgorithmIdentifier: SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }. */
  static class AlgorithmId extends BerDecoder2
  {
    ObjectIdentifier algorithmId = new ObjectIdentifier();
    /** The parameters, of any tag; null when absent. */
    BerDecoder2 parameters = null;

    public AlgorithmId()
    {
      tag = 48;
    }

    @Override
    public void encode(BerCodec output) throws AsnException
    {
      BerCodec content = new BerCodec();
      algorithmId.encode(content);
      // Absent parameters are written as NULL, except for DSA and ECDSA algorithms, which omit them.
      if (parameters != null)
        parameters.encode(content);
      else if (algorithmId.oid == null || !(algorithmId.oid.startsWith("1.2.840.10040.4") || algorithmId.oid.startsWith("1.2.840.10045")))
        content.writeNullTagged(5);
      content.setTag(tagValue());
      output.write(content.toByteArray());
    }

    @Override
    protected int parseContent(byte[] data, int offset)
    {
      offset = algorithmId.parse(data, offset);
      if (!algorithmId.done)
        return offset;
      if (parameters == null && offset < contentStart + contentLength)
      {
        parameters = new BerDecoder2();
        parameters.setCheckTag(false);
      }
      if (parameters != null)
      {
        offset = parameters.parse(data, offset);
        if (!parameters.done)
          return offset;
        parameters.useReadTag();
      }
      return parseEnd(data, offset);
    }
  }

  /** A distinguished name: the RDN sequence it holds. */
  static class Name extends BerDecoder2
  {
    RdnSequence name = new RdnSequence();

    @Override
    public void encode(BerCodec output) throws AsnException
    {
      name.encode(output);
    }

    @Override
    public int parse(byte[] data, int offset) throws AsnException
    {
      offset = name.parse(data, offset);
      setDone(name.complete);
      return offset;
    }
  }

  /** Validity: SEQUENCE { notBefore Time, notAfter Time }. */
  static class Validity extends BerDecoder2
  {
    Time notBefore = new Time();
    Time notAfter = new Time();

    public Validity()
    {
      tag = 48;
    }

    @Override
    public void encode(BerCodec output) throws AsnException
    {
      BerCodec content = new BerCodec();
      notBefore.encode(content);
      notAfter.encode(content);
      content.setTag(tagValue());
      output.write(content.toByteArray());
    }

    @Override
    protected int parseContent(byte[] data, int offset)
    {
      offset = notBefore.parse(data, offset);
      if (!notBefore.done)
        return offset;
      offset = notAfter.parse(data, offset);
      if (!notAfter.done)
        return offset;
      return parseEnd(data, offset);
    }
  }

  /** A UTCTime (13 characters) or GeneralizedTime, as its text. */
  static class Time extends BerDecoder2
  {
    String time = "";

    public Time()
    {
      setCheckTag(false);
    }

    @Override
    public void encode(BerCodec output) throws AsnException
    {
      output.writeRawBytes(StringCodec2.toBytes(time), time.length() == 13 ? 23 : 24);
    }

    @Override
    protected void onComplete()
    {
      time = StringCodec2.bytesToString(content);
    }
  }

  /**
   * SubjectPublicKeyInfo: SEQUENCE { algorithm, subjectPublicKey BIT STRING }. keyData holds the
   * key read from the bits: a PairEncoder (RSA modulus and exponent) or a FixedIntPacket (DSA y).
   */
  static class PublicKeyInfo extends BerDecoder2
  {
    AlgorithmId algorithm = new AlgorithmId();
    BerDecoder2 publicKey = new BerDecoder2();
    BerDecoder2 keyData = null;

    public PublicKeyInfo()
    {
      tag = 48;
      publicKey.setTag(3);
    }

    @Override
    public void encode(BerCodec output) throws AsnException
    {
      BerCodec content = new BerCodec();
      algorithm.encode(content);
      publicKey.encode(content);
      content.setTag(tagValue());
      output.write(content.toByteArray());
    }

    @Override
    protected int parseContent(byte[] data, int offset)
    {
      offset = algorithm.parse(data, offset);
      if (!algorithm.done)
        return offset;
      offset = publicKey.parse(data, offset);
      if (!publicKey.done)
        return offset;
      String oid = algorithm.algorithmId.oid;
      if ("1.2.840.113549.1.1.1".equals(oid))
        keyData = new PairEncoder();
      else if ("1.2.840.10040.4.1".equals(oid))
        keyData = new FixedIntPacket();
      if (keyData != null)
        keyData.decode(StringCodec2.subArray(publicKey.content, 1, publicKey.content.length - 1));
      return parseEnd(data, offset);
    }
  }
}
