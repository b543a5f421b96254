# Local stand-in for the app's API server: writes the solid-colour placeholder PNGs under files/.
# Run: python3 make_files.py   (only needed again when the list below changes)
import os, struct, zlib

HERE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "files")

IMAGES = {  # name: (width, height, (r, g, b))
    "car-red.png": (320, 200, (200, 40, 40)), "car-blue.png": (320, 200, (40, 90, 200)),
    "car-white.png": (320, 200, (235, 235, 235)), "car-black.png": (320, 200, (30, 30, 30)),
    "car-silver.png": (320, 200, (170, 175, 180)), "car-green.png": (320, 200, (40, 150, 80)),
    "car-yellow.png": (320, 200, (230, 190, 40)), "car-interior.png": (320, 200, (120, 95, 70)),
    "banner-deal.png": (640, 260, (230, 110, 30)), "banner-tips.png": (640, 260, (0, 78, 162)),
    "banner-app.png": (640, 260, (90, 60, 170)), "banner-launch.png": (640, 260, (20, 140, 140)),
    "logo-vw.png": (96, 96, (0, 60, 130)), "logo-toyota.png": (96, 96, (200, 20, 30)),
    "logo-honda.png": (96, 96, (150, 150, 150)), "logo-bmw.png": (96, 96, (30, 110, 190)),
    "logo-buick.png": (96, 96, (110, 110, 120)), "logo-tesla.png": (96, 96, (180, 20, 20)),
    "avatar.png": (128, 128, (250, 200, 120)),
}

def chunk(kind, data):
    return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

def png(w, h, rgb):
    row = b"\x00" + bytes(rgb) * w
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"tEXt", b"Comment\x00Local stand-in for the app's API server: placeholder image")
            + chunk(b"IDAT", zlib.compress(row * h, 9)) + chunk(b"IEND", b""))

if __name__ == "__main__":
    os.makedirs(HERE, exist_ok=True)
    for name, (w, h, rgb) in IMAGES.items():
        with open(os.path.join(HERE, name), "wb") as f:
            f.write(png(w, h, rgb))
    print("wrote %d images to %s" % (len(IMAGES), HERE))
