package QualaRex;

// Descriptor list that adds nothing of its own.
class PlainDescriptorList extends IndefiniteLengthSequence {}
