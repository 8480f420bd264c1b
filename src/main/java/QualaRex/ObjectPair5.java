package QualaRex;

public class ObjectPair5 extends  HttpClient3 {

  public ObjectPair5(Object obj1, Object obj2) {
    super(obj1, obj2);
  }

}
