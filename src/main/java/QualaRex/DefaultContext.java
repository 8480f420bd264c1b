package QualaRex;

//----------------------------------------------------------------------
class DefaultContext extends BaseDescriptorList {

}
