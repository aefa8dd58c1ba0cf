// Page script of the photo pages: viewing, marking, products and the shopping cart

function el(id) {
  return document.getElementById(id);
}

// GET the url; done gets the request once it answered 200, failed when it answered otherwise
function request(url, done, failed) {
  var x = new XMLHttpRequest();
  x.onload = function() {
    if (x.status == 200 && done) done(x);
    else if (x.status != 200 && failed) failed(x);
  };
  x.open('GET', url);
  x.send();
}

// a message that shows for a few seconds
function notice(text) {
  var n = document.createElement('div');
  n.className = 'notice';
  n.textContent = text;
  document.body.appendChild(n);
  setTimeout(function() { n.parentNode.removeChild(n); }, 3000);
}

function hideworking() {
  el('working').style.display = 'none';
}

// Viewing

function showimage(id) {
  el(id).style.display = 'block';
}

function hideimage(id) {
  el(id).style.display = 'none';
}

function showvideo(id) {
  showimage(id);
  var v = el('video' + id);
  if (v.requestFullscreen) v.requestFullscreen();
}

function setVideo(id) {
  var v = el('video' + id);
  v.currentTime = 0;
  v.play();
}

function pausevid(id) {
  el('video' + id).pause();
}

// shows the photo step places away in imagelist, going round at the ends
function moveimage(id, step) {
  var i = imagelist.indexOf(String(id));
  var next = imagelist[(i + step + imagelist.length) % imagelist.length];
  hideimage(id);
  showimage(next);
}

function previousimage(id) {
  moveimage(id, -1);
}

function nextimage(id) {
  moveimage(id, 1);
}

function showpreview(id) {
  el('preview' + id).style.display = 'block';
}

function hidepreview(id) {
  el('preview' + id).style.display = 'none';
}

function showcartpreview(path) {
  el('cartpreviewimg').src = '/images/image/?filename=' + encodeURIComponent(path);
  el('cartpreview').style.display = 'block';
}

function hidecartpreview() {
  el('cartpreview').style.display = 'none';
}

// back to the home page after that many seconds without a touch
function startTimeout(seconds) {
  var timer;
  var restart = function() {
    clearTimeout(timer);
    timer = setTimeout(function() { window.location = '/'; }, seconds * 1000);
  };
  ['click', 'touchstart', 'keydown', 'mousemove', 'scroll'].forEach(function(e) {
    document.addEventListener(e, restart, true);
  });
  restart();
}

// Marking

// the flags of the thumbnail and of the full screen view
function setflag(filepath, id, marked) {
  ['icon' + id, 'full' + id].forEach(function(box) {
    var flag = el(box).getElementsByTagName('img')[0];
    flag.src = marked ? '/images/flag-on.png' : '/images/flag-off.png';
    flag.onclick = function() {
      if (marked) unmarkImage(filepath, id);
      else markImage(filepath, id);
    };
  });
}

function markImage(filepath, id) {
  request('/images/mark/?filename=' + encodeURIComponent(filepath), function() { setflag(filepath, id, true); });
}

function unmarkImage(filepath, id) {
  request('/images/unmark/?filename=' + encodeURIComponent(filepath), function() { setflag(filepath, id, false); });
}

// Products

// the text layers of the product in the photo's shape
function displayProductTools(id, pid) {
  var img = el('src' + id);
  var shape = (img.naturalHeight > img.naturalWidth) ? 'portrait' : 'landscape';
  el('productoptions' + id + pid).innerHTML = el(shape + 'baseproductdata' + pid).innerHTML;
  el('productsbox' + id).style.display = 'none';
  el('producttools' + id + pid).style.display = 'block';
}

function closeProductTools(id, pid) {
  el('producttools' + id + pid).style.display = 'none';
  el('productoptions' + id + pid).innerHTML = '';
  el('productsbox' + id).style.display = 'block';
}

// quantity not below 1, subtotal = quantity x price
function setqty(key, step) {
  var q = Math.max(1, parseInt(el('quantity' + key).textContent) + step);
  el('quantity' + key).textContent = q;
  var price = el('price' + key);
  if (price) el('subtotal' + key).textContent = (q * parseFloat(price.textContent)).toFixed(2);
}

function incqty(key) {
  setqty(key, 1);
}

function decqty(key) {
  setqty(key, -1);
}

// photo, product, quantity and text for /api/print/ and /api/addtocart/
function productquery(id, pid) {
  var q = '?filepath=' + encodeURIComponent(el('filepath' + id).textContent)
    + '&productid=' + encodeURIComponent(pid)
    + '&quantity=' + el('quantity' + id + pid).textContent;
  var text = el('productoptions' + id + pid).getElementsByTagName('textarea')[0];
  if (text) q += '&textvalue=' + encodeURIComponent(text.value) + '&textlayer=' + text.name.substring(5);
  return q;
}

function printProduct(id, pid) {
  request('/api/print/' + productquery(id, pid), function() {
    closeProductTools(id, pid);
    notice('Your print has been sent.');
  });
}

function addProductToCart(id, pid, search) {
  request('/api/addtocart/' + productquery(id, pid) + '&search=' + encodeURIComponent(search), function() {
    closeProductTools(id, pid);
    notice('Added to your cart.');
    listcart();
  });
}

// Shopping cart

function showcart() {
  listcart();
  el('cartbox').style.display = 'block';
}

function hidecart() {
  el('cartbox').style.display = 'none';
}

// one line of the cart; photos show their picture and can be taken out
function cartrow(item) {
  var value = function(tag) { return item.getElementsByTagName(tag)[0].textContent; };
  var path = value('imagepath');
  var info = el('productinfo' + value('plucode'));
  var row = document.createElement('div');
  row.className = 'cartItem';
  if (path == 'package' || path == 'salestax') {
    row.textContent = (path == 'package' ? 'Package' : 'Sales tax') + ': $' + value('unitprice');
    return row;
  }
  var img = document.createElement('img');
  img.className = 'cartImg';
  img.src = '/images/image/?filename=' + encodeURIComponent(path);
  img.onclick = function() { showcartpreview(path); };
  row.appendChild(img);
  var name = info ? info.getElementsByTagName('productname')[0].textContent : value('plucode');
  row.appendChild(document.createTextNode(name + ' x ' + value('quantity') + ' @ $' + value('unitprice') + ' '));
  var remove = document.createElement('button');
  remove.className = 'buttonSmallLight';
  remove.textContent = 'Delete';
  remove.onclick = function() { request('/api/deleteCartItem/?printid=' + encodeURIComponent(value('printid')), listcart); };
  row.appendChild(remove);
  return row;
}

function listcart() {
  request('/api/getcart/', function(x) {
    var cart = x.responseXML;
    var items = cart.getElementsByTagName('item');
    var list = el('cartitems');
    list.innerHTML = items.length ? '' : 'Your cart is empty.';
    for (var i = 0; i < items.length; i++) list.appendChild(cartrow(items[i]));
    el('carttotal').textContent = cart.getElementsByTagName('total')[0].textContent;
  });
}

function emptycart() {
  request('/api/deleteCart/', listcart);
}

function checkout() {
  el('checkoutbox').style.display = 'block';
}

function cancelcheckout() {
  el('checkoutmessage').textContent = '';
  el('checkoutbox').style.display = 'none';
}

// the name must be given where it is asked; the server checks the release code
function confirmcheckout() {
  var code = el('releasecode');
  var name = el('cartname');
  if (name.type == 'text' && name.value.trim() == '') {
    el('checkoutmessage').textContent = 'Please enter your name.';
  } else {
    request('/api/checkout/?cartname=' + encodeURIComponent(name.value)
        + (code ? '&releasecode=' + encodeURIComponent(code.value) : ''), function() {
      cancelcheckout();
      listcart();
      notice('Thank you, your order has been sent.');
    }, function(x) {
      el('checkoutmessage').textContent = x.responseText;
    });
  }
}
