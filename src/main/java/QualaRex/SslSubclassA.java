package QualaRex;

class SslSubclassA extends BaseDescriptorList
{

}
