package QualaRex;

class DefaultItem extends AbstractBerElement
{
}
