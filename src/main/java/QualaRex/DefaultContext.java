package QualaRex;

//----------------------------------------------------------------------
class DefaultContext extends IndefiniteLengthSequence {

}
