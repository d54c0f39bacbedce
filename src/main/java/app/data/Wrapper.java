package app.data;

import java.io.Serializable;

public final class Wrapper implements Serializable {
    public Serializable payload;
}
