package QualaRex;

class ContentInfoSubclass extends AbstractContentInfo
{

}
